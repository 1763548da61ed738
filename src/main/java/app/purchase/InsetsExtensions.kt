package app.purchase

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/** The padding or the margins a view had before window insets were applied to it. */
class InitialSpacing(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] each time window insets reach this view, with the view's padding and margins as they were when the
 * listener was set (so that the insets are added to them, not to the result of the last call), and asks for insets
 * at once.
 */
fun View.applyInsetsListener(block: (view: View, insets: WindowInsets, padding: InitialSpacing, margins: InitialSpacing) -> Unit) {
    val padding = InitialSpacing(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    val margins = InitialSpacing(params?.leftMargin ?: 0, params?.topMargin ?: 0, params?.rightMargin ?: 0, params?.bottomMargin ?: 0)
    setOnApplyWindowInsetsListener { view, insets ->
        block(view, insets, padding, margins)
        insets
    }
    if (isAttachedToWindow) {
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/** [View.applyInsetsListener] of [view], as the dialogs call it. */
@JvmName("applyInsetsListenerTo")
fun applyInsetsListener(view: View, block: (view: View, insets: WindowInsets, padding: InitialSpacing, margins: InitialSpacing) -> Unit) =
    view.applyInsetsListener(block)
