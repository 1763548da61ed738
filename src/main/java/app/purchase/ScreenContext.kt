package app.purchase

import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.BaseActivity

/**
 * The Pro screen as its backgrounds and sheets see it (PurchaseProActivity): the activity, its purchase state
 * ([purchaseManager]) and the views the backgrounds ([BaseActivity.contentContainer]) and sheets ([container]) go in.
 */
interface ScreenContext : DialogHost {
    val purchaseManager: PurchaseUiHelper

    /** The root of the screen's views. */
    val rootView: ViewGroup

    /** This screen, as the backgrounds name it. */
    val launcher: ScreenContext get() = this

    /** The launcher's host object. */
    val host: LauncherHost get() = getAppComponent()

    fun getPurchaseUi(): PurchaseUiHelper = purchaseManager

    /** A sheet of [height] pixels covers the bottom of the screen: the background keeps its content above it. */
    fun setSheetHeight(height: Int) {
        purchaseManager.onSheetHeightChanged(height)
    }

    /** Before a background is added: the screen's views get the window insets again, the new one among them. */
    fun prepare() {
        rootView.requestApplyInsets()
    }
}

/** The host object of a screen. */
val ScreenContext.appComponent: LauncherHost get() = getAppComponent()

/** The layout the Pro screen's backgrounds are added to. */
fun BaseActivity.contentContainer(): ViewGroup = findViewById(R.id.pro_content)

/** The layout dialog sheets are added to. */
fun DialogHost.getDialogContainer(): ViewGroup = container
