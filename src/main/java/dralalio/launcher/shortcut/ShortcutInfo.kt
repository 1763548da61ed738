package dralalio.launcher.shortcut

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import common.ActivityStarter
import common.AppInfo
import common.ErrorReporter
import app.purchase.ItemInfoId
import common.ScreenItem
import app.purchase.ScrollItemListener
import common.ViewUtils

import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconManager
import dralalio.launcher.scrollbar.ScrollbarItemImpl
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException

import java.net.URISyntaxException

import kotlinx.coroutines.launch

class ShortcutInfo(
    launcher: Launcher,
    info: ShortcutEntity
) : ScreenItem(
    launcher,
    AppInfo(launcher, info.getPackageName(), info.getCreatedTime()),
    ItemInfoId(info.getShortcutId(), 2)
) {

    private val shortcutId = info.getLabel()
    private var flags: Int = 0
    private var action: Int = 0
    private var isEnabled = true
    private var labels: Array<Intent> = emptyArray()

    init {
        updateFrom(info)
    }

    // Returns true when a CALL_PHONE permission request was started
    private fun requestPermissionIfRequired(launcher: Launcher, intent: Intent): Boolean {

        return if (!FeatureFlags.newShortcutFlow && FeatureFlags.callShortcutEnabled
            && intent.component == null && intent.action == Intent.ACTION_CALL
        ) {

            val permissionManager = launcher.getPermissionManager()
            if (permissionManager.hasPermission(Manifest.permission.CALL_PHONE)) {
                false
            } else if (!permissionManager.hasTelephonyFeature()) {
                false
            } else {
                // Request permission
                launcher.launch { permissionManager.requestPermission(Manifest.permission.CALL_PHONE) }
                true
            }
        } else {
            false
        }
    }

    override fun getIcon(): Drawable? {
        var shortcutInfo: ShortcutEntity? = null

        try {
            shortcutInfo = launcher.database.shortcuts.find(itemInfoId.getItemId())
        } catch (ignored: Exception) {
        }

        return shortcutInfo
            ?.getIconBytes()
            ?.let { bytes -> IconManager.decodeIcon(bytes) }
    }

    override fun open(
        host: LauncherHost,
        view: View?,
        listener: ScrollItemListener?,
        bundle: Bundle?
    ) {

        if (!isEnabled) {

            host.getShortcutManager().showShortcutErrorMessage(this)

        } else when (action) {

            0 -> {
                if (FeatureFlags.newShortcutFlow) {
                    val launcherUser = appInfo
                    if (host.getShortcutManager().startShortcut(
                            launcherUser.packageName,
                            getShortcutId(),
                            if (view != null) ViewUtils.getScreenBounds(view) else null,
                            ActivityOptionsHelper.makeBundle(view),
                            launcherUser.userHandle ?: host.getDefaultUser().getUserHandle()
                        )
                    ) {
                        openWithDefaults(host, listener)
                    }
                }
            }

            1 -> try {
                if (labels.size == 1) {
                    ActivityStarter.startActivity(context, labels.first(), bundle)
                } else {
                    ActivityStarter.startActivities(context, labels, bundle)
                }

                openWithDefaults(host, listener)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                ErrorReporter.showActivityNotFound(context)
            } catch (e: SecurityException) {
                if (labels.size != 1 || !requestPermissionIfRequired(launcher, labels.first())) {
                    e.printStackTrace()
                    ErrorReporter.showActivityNotFound(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.showActivityNotFound(context)
            }

            2 -> {
                if (labels.isEmpty()) {
                    ErrorReporter.report(context, RuntimeException("no intent found"))
                }
                host.getShortcutManager().onShortcutInstalled(labels.first())
                openWithDefaults(host, listener)
            }

            3 -> if (view != null) {
                host.getItemMenu().showMenu(this, view)
            } else {
                ErrorReporter.showError(context)
            }

            else -> throw SwitchCaseException(action)
        }
    }

    override fun onOpenUnsupported(host: LauncherHost) {
        openRemoveConfirmationDialog(
            if (isCustomAction()) 2131820766 else 2131820767
        ) { _, _ -> host.getShortcutManager().reloadShortcut(this) }
    }

    override fun isPinnable() = true

    override fun isPersistable() = isRemovable

    override fun isSmartSortEnabled() = true

    fun isPinned(): Boolean {
        return (flags and 2) == 2
    }

    fun getShortcutId(): String {
        return shortcutId
    }

    fun getAction(): Int {
        return action
    }

    fun getFlags(): Int {
        return flags
    }

    fun isCustomAction(): Boolean {
        return action == 3
    }

    override fun isPersistableFlag(): Boolean = true

    fun updateFrom(info: ShortcutEntity) {
        require(shortcutId == info.getLabel()) { "Shortcut id doesn't match" }

        action = info.getPriority()
        flags = info.getRank()

        bindData(
            info.getShortcutId(),
            info.getIntentUri(),
            info.getTitle(),
            null,
            0,
            ScrollbarItemImpl(info.getTitle()),
            info.getVisibility(),
            0
        )

        isEnabled = (info.getRank() and 8) != 8

        // One intent URI per line; the first intent starts a new task
        if (info.getLongLabel().isNotEmpty()) {
            this.labels = info.getLongLabel().split("\n")
                .mapIndexedNotNull { index, intentSpec ->

                    try {
                        Intent.parseUri(intentSpec, 0)
                            .apply { if (index == 0) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    } catch (e: URISyntaxException) {
                        null
                    }
                }
                .toTypedArray()
        }
    }

    override fun isDraggable(): Boolean {
        return (flags and 64) == 64
    }

    override fun toString(): String {
        return "Hg/l3gm+ZuAGdVIL(${super.toString()} Pg/l3gm+ZuAGfw=\'$shortcutId\')"
    }
}
