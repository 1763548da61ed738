package dralalio.launcher.text

import android.content.pm.LauncherActivityInfo
import android.os.Process
import android.view.View
import app.purchase.EasingInterpolator
import app.purchase.PurchaseModel
import common.ActivityHandler
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.SelectionViewHolder
import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.util.ActivityOptionsHelper
import java.lang.ref.WeakReference

// The names the font dialogs (FontDialogContent, FontDialogBuilder, FontChooseHandler, ...) give to the font
// manager, the Pro check and the dialog builder.

/** The font manager, as the font dialogs name it. */
typealias FontManager = CustomFontManager

/** The font manager that owns FontDialogBuilder. */
typealias NotificationItem = CustomFontManager

/** The "add font" dialog, as its buttons (OpenFileAction, ResetFontAction, ResetConfirmListener) name it. */
internal typealias CustomFontDialogBuilder = FontDialogContent

/** The font dialog whose preview FontPreviewAnimationCoroutine runs. */
internal typealias FontPreviewBinder = FontDialogBuilder

/** The font manager of the dialog. */
internal val FontDialogContent.owner: FontManager get() = fontManager

/** The font manager of the dialog. */
internal val FontDialogBuilder.fontManager: FontManager get() = owner

/** The dialog the preview belongs to. */
internal val FontPreviewBinder.dialogBuilder: FontDialogBuilder get() = this

/** The launcher the dialog shows in. */
internal val FontDialogBuilder.presenter: LauncherHost get() = host

/** The launcher that shows the dialog now. */
internal val LauncherHost.currentHost: LauncherHost get() = this

/** The apps with a launcher icon. */
internal val LauncherHost.icon: LauncherIcons get() = LauncherIcons(this)

/** The apps with a launcher icon of the launcher [host]. */
internal class LauncherIcons(private val host: LauncherHost) {
    /** Every launcher activity of the device's user (reads the package manager: not on the main thread). */
    val all: List<LauncherActivityInfo> get() = host.launcherApps.getActivityList(null, Process.myUserHandle())
}

/** The purchase model whose Pro state the font dialogs check. */
internal fun LauncherHost.isHybridMode(): PurchaseModel = purchaseModel

/** @see isHybridMode */
internal fun LauncherHost.getTitle(): PurchaseModel = purchaseModel

/** The Pro purchase state, which custom fonts need. */
internal fun PurchaseModel.loadBundledTypeface(): PurchaseModel.PurchaseState = pendingPurchase

/** @see loadBundledTypeface */
internal val PurchaseModel.wallpapers: PurchaseModel.PurchaseState get() = pendingPurchase

/** Whether custom fonts may be used: only with the Pro purchase. */
internal fun PurchaseModel.PurchaseState.isAvailable(): Boolean = isEntitled

/** @see isAvailable */
internal fun PurchaseModel.PurchaseState.isAllowed(): Boolean = isEntitled

/** @see isAvailable */
internal fun PurchaseModel.PurchaseState.canUse(): Boolean = isEntitled

/** The curve by which the font preview types its text. */
internal fun ActivityOptionsHelper.Interpolators.defaultFontType(): EasingInterpolator = standard()

/** Runs [action] with the launcher activity in front, if there is one. */
internal fun ActivityHandler.withActivity(action: (WeakReference<BaseActivity>) -> Unit) {
    host.live().filterIsInstance<BaseActivity>().lastOrNull { !it.isFinishing }?.let { action(WeakReference(it)) }
}

/** Shows the dialog [model] in this activity's launcher. */
internal fun BaseActivity?.showDialog(model: SelectionViewHolder) {
    this?.getAppComponent()?.dialogManager?.show(model)
}

/** The dialog is titled by its main button's text ([ConfirmDialog.Builder.checkboxText]). */
internal fun ConfirmDialog.Builder.setCheckedAction() {
    title = checkboxText
}

/** The main button is drawn checked (its icon keeps its tint). */
internal fun ConfirmDialog.Builder.setCheckedByDefault() {
    checkedByDefault = true
}

/** The text under the title, [hasLinks] when its links can be clicked. */
internal fun ConfirmDialog.Builder.addFooter(text: CharSequence, hasLinks: Boolean) = setMessage(text, hasLinks)

/** The main button, labelled [textRes], runs [action]. */
internal fun ConfirmDialog.Builder.setNeutralText(textRes: Int, action: (DialogContentView, View) -> Unit) {
    setCheckboxTextRes(textRes)
    setButtons(checkboxText, positiveText, negativeText, action)
}

/** Offers the Pro purchase of [feature] in place of what it unlocks. */
internal fun ConfirmDialog.Builder.setMessage(feature: PurchaseModel) = setPreviewFeature(feature)

/** @see setMessage */
internal fun ConfirmDialog.Builder.setHybridModeChecked(feature: PurchaseModel) = setPreviewFeature(feature)

/** Shows the "add font" dialog (FontDialogContent) of [manager] in [host]. */
internal fun DialogManager.showFontSource(manager: FontManager, host: LauncherHost) = show(FontDialogContent(manager, host))

/** Fades [view] in over [duration] ms. */
internal fun ActivityOptionsHelper.fadeIn(view: View, duration: Long) {
    fadeInAnimator(view).setDuration(duration)
}
