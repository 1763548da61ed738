/*
 * Titled list sheet built on the dralalio_dialog_action_list layout. The init block gives the list
 * a linear layout manager, shows the title only when it isn't empty, and sets the optional
 * divider's visibility from hasDivider. When the layout has a shadow view, scrolling marks it
 * selected whenever the list is no longer at its top.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dralalio.launcher.R

open class SelectionSheet<Model : SelectionViewHolder>(host: DialogHost, model: Model, titleText: CharSequence, hasDivider: Boolean = false) :
    BaseDialog<Model>(host, model, R.layout.dralalio_dialog_action_list) {

    fun hasDivider(): Boolean = false
    fun getScrollTarget(): View? = recyclerView

    @Suppress("MemberVisibilityCanBePrivate")
    protected val titleView: TextView = rootView.findViewById(R.id.title)

    @Suppress("MemberVisibilityCanBePrivate")
    protected val recyclerView: RecyclerView = rootView.findViewById(R.id.list)

    private val shadowView: View? = rootView.findViewById(R.id.shadow)
    private val dividerView: View? = rootView.findViewById(R.id.divider)

    /**
     * A titleResId of 0 becomes an empty title, which hides the title view.
     */
    constructor(host: DialogHost, model: Model, @StringRes titleResId: Int = 0, hasDivider: Boolean = false) :
        this(host, model, if (titleResId != 0) host.activity.getString(titleResId) else "", hasDivider)

    init {
        val textView: TextView = rootView.findViewById(2131361899)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        if (titleText.isNotEmpty()) {
            titleView.isVisible = true
            titleView.text = titleText
        } else {
            titleView.isVisible = false
        }
        if (shadowView != null) {
            // No listener is attached when the layout lacks a shadow view.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateShadow()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            })
        }
        if (dividerView != null) {
            dividerView.isVisible = hasDivider
        }
    }

    internal fun updateShadow() {
        // canScrollVertically(-1) is true when content lies above, e.g. after scrolling down one
        // row; at the top it is false and the shadow is deselected.
        shadowView?.isSelected = recyclerView.canScrollVertically(-1)
    }
}
