package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import app.purchase.ScreenContext
import app.purchase.appComponent
import app.purchase.contentContainer
import app.awaitLayout

abstract class PurchaseBackground(
    private val screen: ScreenContext,
    layoutId: Int
) {
    protected val activity = screen.activity
    protected val scope = screen.appComponent.purchaseModel()
    protected val container = screen.activity.contentContainer()
    /**
     * Inflated with attachToRoot false so the container supplies layout params while inflate
     * returns the new view itself; the init block attaches it.
     */
    protected val view = activity.layoutInflater.inflate(
        layoutId, container, false
    ) as ViewGroup

    init {
        // Runs during construction, so the view is already in the container before any subclass
        // initializer runs or createSuspend is called.
        container.addView(view)
    }

    open suspend fun onRemove() {
        container.removeView(view)
    }

    // Waits until the inflated view has been laid out before showing it.
    suspend fun onCreateSuspend() {
        view.awaitLayout()
        onShow()
    }

    protected suspend open fun onShowContent() {

    }

    open suspend fun onShow() {
        onShowContent()
    }

    /** Brings the background in once laid out; subclasses animate it. */
    open suspend fun startAnimation() {
        view.visibility = android.view.View.VISIBLE
    }

    /** Takes the background out; subclasses animate it out first. */
    open suspend fun destroyAndWaitForAnimation() {
        onRemove()
    }

    /** Shows the background: waits for its layout, then brings it in. */
    suspend fun createSuspend() {
        onCreateSuspend()
        startAnimation()
    }

    /**
     * Routes through the overridable method, so subclass exit animations finish before removal.
     */
    suspend fun destroy() = destroyAndWaitForAnimation()

    open fun onStateChanged(previousState: Int) {

    }

    open fun onReset() {

    }

    open fun onDispose() {

    }
}
