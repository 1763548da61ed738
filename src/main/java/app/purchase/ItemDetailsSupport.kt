package app.purchase

import android.view.View
import android.widget.ImageView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Names the item details sheet (ItemDetailsDialog, ItemListAdapter) uses for members of the launcher.

/** An installed app on the lists. */
typealias AppItemInfo = AppShortcut

/** Where a Pro offer was opened from. */
typealias PurchaseSource = EntryPoint

typealias Toasts = ErrorReporter

/** A package of a user (package name and user serial), as the package tasks take it. */
typealias PackageUserKey = CacheKey

/** An item of the floating button's screen: its details list sets the button's tap and swipe actions. */
typealias NotificationItem = ActionItem

/** The app came with the phone (it can't be uninstalled). */
val AppShortcut.isPreinstalled: Boolean get() = isPreinstalledFlag

val AppShortcut.hasUsageIntent: Boolean get() = hasUsageIntent()

/** The app the item belongs to. */
val ScreenItem.appInfo: common.AppInfo get() = userHandle

fun ScreenItem.getIconDrawable() = icon

/** Loads the item's icon into [view] (the details sheet's icon). */
suspend fun ScreenItem.loadIcon(view: ImageView, dialog: DialogPresenter<*>, host: DialogHost, editable: Boolean) {
    view.setImageDrawable(loadIconAsync())
}

/** Runs [block] in the launcher's scope. */
fun DialogHost.launch(block: suspend CoroutineScope.() -> Unit) = getAppComponent().launch(block = block)

val DialogHost.inputMethodManager get() = getInputMethodManager()

/** Logs [name] with the launcher's analytics. */
fun EventLogger.Companion.logEvent(context: android.content.Context, name: String) =
    dralalio.launcher.core.LauncherApplication.getOrCreateComponent(context).eventLogger.logEvent(name)

/** Logs the use of an action of the details sheet. */
fun EventLogger.startAction(type: ItemType) = logTrackedEvent(type)

val PurchaseModel.purchaseState: PurchaseModel.PurchaseState get() = pendingPurchase

/** The Pro offer row of the sheet: its title, subtitle and click. */
fun PurchaseModel.getProScreenInfo(cancel: Boolean, source: PurchaseSource) = createPurchaseButton(!cancel, source)

val PurchaseModel.DialogMessage.subtitle: CharSequence get() = message

fun PurchaseModel.DialogMessage.onClick(view: View) = onAction(view)

/** A Pro feature was asked for while unpaid: the Pro screen. */
fun PurchaseModel.showUnavailable(view: View?, source: PurchaseSource) = openProActivity(view, source)

/** What the main button (set by setPositiveButton) does. */
fun ConfirmDialog.Builder.setOnPositiveClick(callback: (DialogContentView, View) -> Unit) {
    negativeCallback = callback
}

/**
 * The floating button's icon sheet: [isIcon] the button shows the fixed icon (FAB_ICON_TYPE 2), else its tap action's
 * (1). Each of its two buttons stores its type, which [HomeScreen] reads, then runs [callback].
 */
fun ConfirmDialog.Builder.setIcon(config: dralalio.launcher.savesystem.RemoteConfigManager, isIcon: Boolean, callback: (DialogContentView, View) -> Unit) {
    checkedByDefault = isIcon
    val store = { type: Int ->
        { dialog: DialogContentView, view: View ->
            dralalio.launcher.core.LauncherApplication.getOrCreateComponent(view.context).preferences.edit()
                .putInt("dralalio.launcher.key.FAB_ICON_TYPE", type).apply()
            callback(dialog, view)
        }
    }
    setCheckboxTextRes(R.string.fab_icon_type_action)
    setButtons(checkboxText, callback = store(1))
    setPositiveButtonRes(R.string.fab_icon_type_icon, store(2))
}

/** The sheet's view, where what it opens grows from. */
val DialogContentView.anchorView: View get() = rootView

/** The launcher's screen actions. */
val LauncherHost.router: LauncherHost get() = this

val LauncherHost.screen: ScrollActions get() = scrollActions

fun ScrollActions.scroll(type: ScrollActionType) = dispatch(type)

/** The user profiles, as the package tasks key apps by user serial. */
val LauncherHost.shortcutStore: UserProfiles get() = userInfo

fun UserProfiles.getUser(user: android.os.UserHandle?): Long = serialNumber(user ?: currentUser())

/** Shows the pages to pick the home screen's widget. */
internal fun dralalio.launcher.widget.PrimaryWidgetPreviewScreen.Companion.onScreenShown(host: LauncherHost) = show(host)

val PurchaseModel.PurchaseState.isPro: Boolean get() = isPro()

/** The fonts of the launcher's theme. */
val LauncherHost.theme: dralalio.launcher.text.CustomFontManager get() = fontManager

val dralalio.launcher.text.CustomFontManager.fonts: dralalio.launcher.text.CustomFontManager.FontSet get() = fontSet

val dralalio.launcher.shortcut.ShortcutInfo.isCustomAction: Boolean get() = isCustomAction()

/** The shortcut is on the lists (pinned). */
val dralalio.launcher.shortcut.ShortcutInfo.isAdded: Boolean get() = isPinned()

/** Pins [shortcut] (a system shortcut of an app) to the lists. */
fun dralalio.launcher.shortcut.ShortcutManager.handleAction(shortcut: dralalio.launcher.shortcut.ShortcutInfo) = pinItem(shortcut)

/** Pins the Sesame shortcut [item] to the lists. */
fun dralalio.launcher.shortcut.ShortcutManager.moveTo(item: ScreenItem) = pinItem(item)
