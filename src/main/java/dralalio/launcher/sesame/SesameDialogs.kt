package dralalio.launcher.sesame

import android.view.View
import app.purchase.PurchaseModel
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView

/** The Pro state that unlocks the Sesame integration (NotificationItem's consent dialog). */
internal val LauncherHost.isPreviewEnabled: PurchaseModel get() = purchaseModel

/** Lets a touch outside close the dialog. */
internal fun ConfirmDialog.Builder.addDismissListener(cancelable: Boolean = true) = setCancelable(cancelable)

/** The main button, labelled [textRes]; [onClickListener] runs on a click, which closes the dialog. */
internal fun ConfirmDialog.Builder.addButton(textRes: Int, onClickListener: ((DialogContentView, View) -> Unit)? = null) =
    setNegativeButtonRes(textRes, callback = onClickListener)

/** Offers the Pro purchase of [feature]; [showPreviewImage]: whether the purchase button also cancels. */
internal fun ConfirmDialog.Builder.setPreviewFeature(feature: PurchaseModel, showPreviewImage: Boolean) =
    setPreviewFeature(feature, showPreviewImage)

/** Whether the consent dialog of a Sesame key was answered (NotificationItem's cache, by key). */
typealias RowState = Boolean
