/*
 * Wraps one stored shortcut record as a launcher screen item and decides how opening it behaves.
 * The constructor and every later updateFrom call copy the record's action code and flag bits and
 * parse its newline-separated intent URIs into an intent array. open() first checks the enabled
 * bit, then branches on the action code: system shortcut start, direct activity start, install
 * notification, or item menu. The icon is read back from the database on each loadIcon call rather
 * than being kept in memory.
 */
package dralalio.launcher.shortcut

import dralalio.launcher.R
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View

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

/**
 * The user is looked up by the serial number stored in createdTime, and falls back to the current
 * process user when no user matches.
 */
class ShortcutInfo(
    launcher: Launcher,
    info: ShortcutEntity
) : ScreenItem(
    launcher,
    AppInfo(launcher, ComponentName(info.packageName, info.activityName ?: ""), launcher.userManager.getUserForSerialNumber(info.createdTime) ?: Process.myUserHandle()),
    ItemInfoId(info.shortcutId, 2)
) {

    /**
     * Fixed at construction from info.label; updateFrom rejects any later record whose label
     * differs.
     */
    private val shortcutId = info.label
    /**
     * Copied from info.rank and read as bits: 2 means pinned, 8 means disabled and 64 means
     * draggable.
     */
    private var flags: Int = 0
    /**
     * Copied from info.priority; open() handles only the values 0 to 3 and throws for any other
     * value.
     */
    private var action: Int = 0
    private var isEnabled = true
    /**
     * Holds the intents parsed from longLabel, and keeps its previous value whenever an update
     * brings an empty longLabel.
     */
    private var labels: Array<Intent> = emptyArray()

    /**
     * This runs after shortcutId is set, because that property is declared above, so the label
     * check in updateFrom passes on the first call.
     */
    init {
        updateFrom(info)
    }

    // Returns true when a CALL_PHONE permission request was started
    private fun requestPermissionIfRequired(launcher: Launcher, intent: Intent): Boolean {

        // Only an implicit ACTION_CALL intent under the older shortcut flow can trigger a request;
        // every other case returns false, and the caller then shows its error.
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

    override fun loadIcon(): Drawable? {
        var shortcutInfo: ShortcutEntity? = null

        // Any lookup failure is swallowed, and the item then has no icon.
        try {
            shortcutInfo = launcher.database.shortcutDao().getById(itemInfoId.itemId)
        } catch (ignored: Exception) {
        }

        return shortcutInfo
            ?.iconBytes
            ?.let { bytes -> IconManager.decodeBitmapDrawable(bytes) }
    }

    override fun open(
        host: LauncherHost,
        view: View?,
        listener: ScrollItemListener?,
        bundle: Bundle?
    ) {

        // A shortcut with flag bit 8 set only shows an error message and never runs its action.
        if (!isEnabled) {

            host.getShortcutManager().showShortcutErrorMessage(this)

        } else when (action) {

            // This does nothing under the older flow; the default open handling runs only when
            // startShortcut reports success.
            0 -> {
                if (FeatureFlags.newShortcutFlow) {
                    val launcherUser = userHandle
                    if (host.shortcutHost.startShortcut(
                            launcherUser.packageName,
                            getShortcutId(),
                            if (view != null) ViewUtils.getScreenBounds(view) else null,
                            ActivityOptionsHelper.fromView(view),
                            launcherUser.userHandle
                        )
                    ) {
                        openWithDefaults(host, listener)
                    }
                }
            }

            // A single intent is started with startActivity; several are started together, and
            // only the first carries NEW_TASK.
            1 -> try {
                if (labels.size == 1) {
                    context.startActivity(labels.first(), bundle)
                } else {
                    context.startActivities(labels, bundle)
                }

                openWithDefaults(host, listener)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                ErrorReporter.showActivityNotFound(context)
            } catch (e: SecurityException) {
                // A SecurityException is absorbed silently only when there is exactly one intent
                // and a permission request started. Example: one ACTION_CALL intent on a phone
                // lacking CALL_PHONE.
                if (labels.size != 1 || !requestPermissionIfRequired(launcher, labels.first())) {
                    e.printStackTrace()
                    ErrorReporter.showActivityNotFound(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.showActivityNotFound(context)
            }

            2 -> {
                // With no parsed intents this reports an error and returns before the default open
                // handling runs.
                if (labels.isEmpty()) {
                    ErrorReporter.report(context, RuntimeException("no intent found"))
                    return
                }
                host.getShortcutManager().onShortcutInstalled(labels.first())
                openWithDefaults(host, listener)
            }

            // The custom action opens the item menu anchored at the tapped view, so it needs a
            // view to work.
            3 -> if (view != null) {
                host.getItemMenu().showMenu(this, view)
            } else {
                ErrorReporter.showError(context)
            }

            else -> throw SwitchCaseException(action)
        }
    }

    override fun onOpenUnsupported(host: LauncherHost) {
        // The message depends on whether the action is custom, and confirming reloads this
        // shortcut.
        openRemoveConfirmationDialog(
            if (isCustomAction()) R.string.remove_action_message else R.string.remove_shortcut_message
        ) { _, _ -> host.getShortcutManager().reloadShortcut(this) }
    }

    override val isPinnable get() = true

    override val isPersistable get() = isRemovable

    override val isSmartSortEnabled get() = true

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

    override val isPersistableFlag: Boolean get() = true

    fun updateFrom(info: ShortcutEntity) {
        require(shortcutId == info.label) { "Shortcut id doesn't match" }

        action = info.priority
        flags = info.rank

        bindData(
            info.shortcutId,
            info.intentUri,
            info.categories,
            null,
            0,
            ScrollbarItemImpl(info.categories),
            info.visibility,
            0
        )

        // Example: rank 10 is 8 + 2, so the shortcut is both disabled and pinned.
        isEnabled = (info.rank and 8) != 8

        // One intent URI per line; the first intent starts a new task
        if (info.longLabel.isNotEmpty()) {
            // Malformed lines are dropped, but index still counts the original lines. Example:
            // "bad\nok" yields only the "ok" intent, and it gets no NEW_TASK.
            this.labels = info.longLabel.split("\n")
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

    /**
     * This is true only when flag bit 64 is set.
     */
    override val isDraggable: Boolean
        get() = (flags and 64) == 64

    override fun toString(): String {
        return "Hg/l3gm+ZuAGdVIL(${super.toString()} Pg/l3gm+ZuAGfw=\'$shortcutId\')"
    }
}
