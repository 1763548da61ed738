/*
 * Dialog content shown over a tappable dismiss backdrop. Construction inflates the backdrop and
 * then the content into the container, and both a tap on the backdrop and a finished elastic drag
 * call hide(). The backdrop fades in once, after the first layout pass, and onUnbind detaches the
 * drag listener and removes both views.
 */
package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver

import androidx.annotation.LayoutRes

import app.purchase.DensityUtil
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.ui.ElasticDragDismissFrameLayout
import dralalio.launcher.util.ActivityOptionsHelper

abstract class DismissibleDialog<DM : SelectionViewHolder>(
    host: DialogHost,
    model: DM,
    @LayoutRes override val layoutResId: Int
) : DialogContentHolder<DM>(host, model),
    ViewTreeObserver.OnGlobalLayoutListener,
    ElasticDragDismissFrameLayout.DragListener {
    /**
     * Added before the content, so it comes earlier in the container's child order and sits behind
     * it.
     */
    private val dismissView = (inflater.inflate(R.layout.view_dialog_dismiss, container, false) as DialogDismissView).also {
        container.addView(it)
    }
    protected val outerView = inflateContent()
    /**
     * Falls back to the outer view when the layout has no dialog_container child.
     */
    protected val innerView: ViewGroup = outerView.findViewById<ViewGroup>(R.id.dialog_container) ?: outerView
    protected var elasticLayout = outerView as? ElasticDragDismissFrameLayout
        private set


    init {
        innerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        dismissView.setOnClickListener { hide() }
        elasticLayout?.addListener(this)
    }

    open override fun onUnbind() {
        super.onUnbind()
        elasticLayout?.removeListener(this)
        host.container.removeView(outerView)
        host.container.removeView(dismissView)
    }

    /** The launcher the sheet belongs to. */
    val launcherHost: LauncherHost
        get() = launcher

    /** The screen's density changed: the sheet fits itself again. */
    open fun onScaleChanged(densityUtil: DensityUtil) {}

    /**
     * Routes density changes to onScaleChanged instead of the inherited onDimensionsChanged.
     */
    override fun onDensityChanged(densityUtil: DensityUtil) = onScaleChanged(densityUtil)

    val dismissAnimator: ViewPropertyAnimator
        get() = ActivityOptionsHelper.dismissAnimator(dismissView)

    override fun onGlobalLayout() {
        val vto = innerView.viewTreeObserver
        // One-shot: it unregisters on its first call, so the fade-in runs once.
        vto.removeOnGlobalLayoutListener(this)
        dismissView.alpha = 0f
        ActivityOptionsHelper.animateIn(dismissView)
    }

    override fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float) {}

    override fun onDismiss() {
        hide()
    }
}
