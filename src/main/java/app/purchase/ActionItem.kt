package app.purchase

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import common.AppInfo
import common.logException
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.lock_screen.LockScreenManager
import dralalio.launcher.scrollbar.NotificationItem

/**
 * A built-in action that the floating button can run on a tap or a swipe (see [FabActionSetting]), as an item of the
 * home list. [kind]: 0 search, 1 notifications, 2 quick settings, 3 assistant, 4 lock screen (Pro; the FAB screen
 * offers it while the lock-screen action is on, see [LockScreenManager]); it is the item id (item type
 * [ITEM_TYPE], so the FAB prefs store it under its packed id and ItemModel builds it back).
 */
class ActionItem(host: LauncherHost, val kind: Int) : ScreenItem(
    host,
    AppInfo(host, ComponentName(host.launcherPackageName, ActionItem::class.java.name), Process.myUserHandle()),
    ItemInfoId(kind, ITEM_TYPE)
) {
    val iconRes: Int = when (kind) {
        0 -> android.R.drawable.ic_menu_search
        1 -> android.R.drawable.ic_dialog_info
        2 -> android.R.drawable.ic_menu_manage
        3 -> android.R.drawable.ic_btn_speak_now
        4 -> R.drawable.ic_lock_24dp
        else -> throw IllegalArgumentException("Unknown action $kind")
    }

    init {
        val label = context.getString(
            when (kind) {
                0 -> R.string.fab_action_search
                1 -> R.string.fab_action_notifications
                2 -> R.string.fab_action_quick_settings
                4 -> R.string.lock_screen_button
                else -> R.string.fab_action_assistant
            }
        )
        bindData(kind, label, label, null, kind, NotificationItem.emptySection, 0, 0)
    }

    override fun loadIcon(): Drawable? = context.getDrawable(iconRes)

    override fun open(host: LauncherHost, view: View?, listener: ScrollItemListener?, options: Bundle?) {
        when (kind) {
            0 -> host.homeController.showFabMenu()
            1 -> expandStatusBar("expandNotificationsPanel")
            2 -> expandStatusBar("expandSettingsPanel")
            4 -> lockScreen(host)
            else -> context.startActivity(
                Intent(Intent.ACTION_ASSIST).putExtra(SearchManager.EXTRA_SELECT_QUERY, "")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options
            )
        }
        openWithDefaults(host, listener)
    }

    /** Locks the screen through [LockScreenManager]; unpaid, the Pro prompt of the lock-screen button shows instead. */
    private fun lockScreen(host: LauncherHost) {
        if (host.purchaseModel.pendingPurchase.isEntitled) {
            host.lockScreenManager.tryLock()
            return
        }
        host.dialogManager.show {
            it.setTitleRes(R.string.lock_screen_button)
            it.setIconRes(R.drawable.ic_lock_24dp)
            it.setMessageRes(R.string.lock_screen_button_summary_context_menu_action)
            it.setPreviewFeature(host.purchaseModel)
            it.setCancelable(false)
        }
    }

    // The status bar service has no public API to expand it; launchers call it by name (EXPAND_STATUS_BAR permission).
    @SuppressLint("WrongConstant")
    private fun expandStatusBar(method: String) {
        try {
            val service = context.getSystemService("statusbar")
            service.javaClass.getMethod(method).invoke(service)
        } catch (e: Exception) {
            logException(e)
            ErrorToasts.showUnavailable(context)
        }
    }

    companion object {
        /** The item type of built-in actions (apps are 0, widgets 1, shortcuts 2), as ItemModel.createItem reads it. */
        const val ITEM_TYPE = 6
    }
}
