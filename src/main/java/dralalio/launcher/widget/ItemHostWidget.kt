/*
 * Hosts one resizable widget inside this holder's frame. The widget's host view is only built
 * after the holder's first posted run sets ready; before that, setItem just stores the item. After
 * that, setItem rebuilds the host view only when the widget id changes, and otherwise resizes it,
 * while refresh always rebuilds it.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.purchase.ErrorReporter
import app.purchase.HomeAdapter
import app.purchase.ItemInteractionListener
import dralalio.launcher.core.LauncherHost

class ItemHostWidget(host: LauncherHost, listener: ItemInteractionListener, view: View) : HomeAdapter.BaseViewHolder(host, listener, view) {
    private var currentItem: ResizableWidget? = null
    private var attachedView: AutoAdvanceWidgetHostView? = null
    private var ready = false
    private var lastIndex: Int? = null

    private fun showItem(item: ResizableWidget) {
        // Drop the previous host view first so that the frame never holds two widgets.
        attachedView?.let {
            (itemView as FrameLayout).removeView(it)
        }
        val hostView = getLauncher().widgetHost.createWidgetView(item, this)
        hostView?.also {
            if (ready) {
                item.updateWidgetSize(itemView, it, true)
            }
            (it.parent as? ViewGroup)?.removeView(it)
            try {
                (itemView as ViewGroup).addView(it)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
        attachedView = hostView
    }

    fun setItem(item: ResizableWidget) {
        // The same widget id keeps the existing host view; only a different id rebuilds it.
        if (currentItem == null || currentItem!!.getWidgetId() != item.getWidgetId()) {
            currentItem = item
            if (ready) {
                showItem(item)
            }
        }

        if (ready) {
            attachedView?.also {
                // The third argument is true on the first call, or when the size mode differs from
                // the last one seen.
                item.updateWidgetSize(itemView, it, lastIndex == null || item.getSizeMode() != lastIndex)
            }
        }

        if (lastIndex == null || lastIndex != item.getSizeMode()) {
            lastIndex = item.getSizeMode()
        }
    }

    fun refresh() {
        if (!ready) return
        currentItem?.also { showItem(it) }
    }

    init {
        // The host view is attached only once the view has been posted
        view.post {
            if (ready) {
                return@post
            }
            ready = true
            currentItem?.also { showItem(it) }
        }
    }

    override fun toString(): String {
        return "Gg7uyxipRf0qbHwLZ5VWdw(Og7uyxipWvopdA=" + currentItem + ")"
    }

    override fun isSwipeable() = true
}
