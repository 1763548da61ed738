/*
 * Opens web links either as a plain view intent started with launch flags and activity options, or
 * as a styled custom tab. Both paths catch a missing handler separately from other exceptions and
 * report it rather than throwing.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.purchase.ErrorReporter
import app.purchase.addLaunchFlags
import app.purchase.reportError
import common.ViewUtils
import androidx.core.content.ContextCompat
import androidx.browser.customtabs.CustomTabsIntent
import dralalio.launcher.R

object UrlUtil {

    private fun createViewIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun openUrl(context: Context, url: String, view: View? = null) {
        val intent = createViewIntent(url)
        addLaunchFlags(intent)
        // Source bounds are the view's on-screen rectangle, or null when no view is given.
        intent.sourceBounds = view?.let(ViewUtils::getScreenBounds)

        // Options derived from the view are preferred; the context defaults apply when that yields
        // null, for example with no view.
        val bundle = ActivityOptionsHelper.fromView(view)
                ?: ActivityOptionsHelper.defaultOptions(context)
        try {
            context.startActivity(intent, bundle)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.reportError(context, e)
        }
    }

    fun openUrlResource(context: Context, resource: Int, view: View?)
            = openUrl(context, context.getString(resource), view)

    fun openInCustomTab(context: Context, url: String) {
        val tabBuilder = CustomTabsIntent.Builder()
        // The tab fades in on open and holds, then slides down on exit, with contrast toolbar and
        // navigation bar colors.
        tabBuilder.setStartAnimations(context, R.anim.fade_in, R.anim.fade_out)
        tabBuilder.setExitAnimations(context, R.anim.hold, R.anim.slide_down)

        val color = ContextCompat.getColor(context, R.color.contrast_toolbar_color)
        tabBuilder.setToolbarColor(color)
        tabBuilder.setNavigationBarColor(
                ContextCompat.getColor(context, R.color.contrast_status_bar_color)
        )
        tabBuilder.setShowTitle(true)

        val customTabsIntent = tabBuilder.build()
        addLaunchFlags(customTabsIntent.intent, false)
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.handleActivityNotFound(context)
        } catch (e: Exception) {
            reportError(e, context)
        }
    }

    /** The store page of [packageName] (to install an app that is gone again). */
    fun createLaunchIntent(context: Context, packageName: String): Intent =
        createViewIntent("market://details?id=$packageName")
}
