package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import app.purchase.ScreenContext
import app.awaitLayout

abstract class PurchaseBackground(
    private val screen: ScreenContext,
    layoutId: Int
) {
    protected val activity = screen.activity
    protected val scope = screen.appComponent.purchaseModel()
    protected val container = screen.activity.contentContainer()
    protected val view = activity.layoutInflater.inflate(
        layoutId, container, false
    ) as ViewGroup

    init {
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

    open fun onStateChanged(previousState: Int) {

    }

    open fun onReset() {

    }

    open fun onDispose() {

    }
}
