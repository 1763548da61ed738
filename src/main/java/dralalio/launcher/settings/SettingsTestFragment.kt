/*
 * Selection sheet that shows the InsetsListener's screen adapter in its recycler view with a
 * layout animation, and registers itself as that adapter's listener. Each preference change
 * retitles the sheet and replays the animation.
 */
package dralalio.launcher.settings

import android.view.animation.AnimationUtils

import app.purchase.PreferenceGroup
import app.purchase.PreferenceViews

import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.SelectionSheet

internal class SettingsTestFragment(host: DialogHost, icon: InsetsListener)
    : SelectionSheet<InsetsListener>(host, icon, "TEST"),
    PreferenceViews.Listener
{
    private val adapter = icon.screen.adapter

    init {
        val recyclerView = recyclerView
        val layoutAnimation = AnimationUtils.loadLayoutAnimation(host.context, R.anim.settings_item_anim)
        recyclerView.layoutAnimation = layoutAnimation
        recyclerView.adapter = adapter
        adapter.setListener(this)
    }

    // The title is set in a posted runnable after current work on the view. It prefers the title
    // resource, then the summary, and throws when the resource is -1 and the summary is empty.
    override fun onPreferenceChanged(preference: PreferenceGroup, animate: Boolean) {
        titleView.post {
            val view = titleView
            val text = when {
                preference.titleRes != -1 -> activity.getString(
                    preference.titleRes
                )
                (preference.summary.isNotEmpty()) -> preference.summary
                else -> throw IllegalStateException()
            }

            view.text = text
        }
        adapter.attachTo(recyclerView)
        recyclerView.scheduleLayoutAnimation()
    }
}
