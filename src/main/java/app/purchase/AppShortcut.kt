/*
 * Turns one AppSummary into a launcher item for an installed app. The constructor resolves the
 * user and component, and the init block builds appInfo and then calls checkComponent, which
 * copies the summary's flags, timestamp and display data. The flags bitmask decides persistence,
 * pinning, removal, dragging and whether the icon is greyed. Opening starts the activity directly
 * for the current user and goes through the launcher's shortcut host for other users; failures end
 * in a toast or an error report.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.View
import common.AppInfo
import common.logException
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconManager
import dralalio.launcher.scrollbar.ScrollbarSection
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags

/**
 * The super constructor falls back to the current user when the serial number matches no user,
 * while the init block passes the lookup result to ShortcutInfo unchanged.
 */
class AppShortcut(launcher: Launcher, summary: AppSummary) : ScreenItem(launcher, AppInfo(launcher, ComponentName(summary.packageName, summary.className), launcher.userManager.getUserForSerialNumber(summary.user) ?: Process.myUserHandle()), ItemInfoId(summary.loaded, 0)) {
    private var lastUpdated: Long = 0
    /**
     * Bitmask copied from the summary by checkComponent. For example, 0x180 makes both isActive
     * and isRemovable false, while 0x80 alone greys the icon but leaves the app removable.
     */
    private var flags = 0
    val appInfo: ShortcutInfo
    private var isPreinstalled = false
    /**
     * Built on first use and then reused, so each call to open overwrites the source bounds of
     * this same Intent instance.
     */
    private val launchIntent: Intent by lazy { createLaunchIntent() }

    // Only offered when an activity with non-zero application flags handles the intent.
    private val usageIntent: Intent? by lazy {
        // The lazy value is computed once, so a flag switched on later is not seen by this item.
        if (!FeatureFlags.usageEnabled) return@lazy null
        Intent(Settings.ACTION_APP_USAGE_SETTINGS)
            .putExtra(Intent.EXTRA_PACKAGE_NAME, getPackage().packageName())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .takeIf { intent ->
                context.packageManager.queryIntentActivities(intent, 0)
                    .any { (it?.activityInfo?.applicationInfo?.flags ?: 0) != 0 }
            }
    }

    // Apps of the current user are started directly, others through the launcher.
    private val isOwnUser: Boolean

    private fun createLaunchIntent(): Intent {
        return Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(appInfo.componentName())
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
    }

    /**
     * Throws IllegalArgumentException before changing any state when the summary names another
     * component. Otherwise it overwrites all copied fields, so it can also refresh an item that
     * already exists.
     */
    fun checkComponent(summary: AppSummary) {
        val sameComponent = appInfo.packageName() == summary.packageName && appInfo.className() == summary.className
        require(sameComponent) { "Component name doesn't match: ${appInfo.componentName()} vs ${ComponentName(summary.packageName, summary.className)}" }
        // Bit 8 marks the app as preinstalled, which makes isPinnable false.
        isPreinstalled = (summary.flags and 8) != 0
        flags = summary.flags
        lastUpdated = summary.lastUpdated
        bindData(
            summary.loaded,
            summary.title,
            summary.sortName,
            null,
            summary.description,
            ScrollbarSection(summary.sortName),
            summary.category,
            summary.extras
        )
    }

    fun getPackage(): ShortcutInfo {
        return appInfo
    }

    override val isPersistable: Boolean
        get() = (flags and 0x40) == 64

    /** Apps are stored in feeds (home favorites, contextual profiles) by their item id. */
    override val isPersistableFlag: Boolean
        get() = true
    val isPreinstalledFlag: Boolean
        get() = isPreinstalled
    /** A preinstalled (system) app. */
    val isSystemApp: Boolean
        get() = isPreinstalled
    /** How much the app is used: its priority in the smart sort. */
    val usageCount: Int
        get() = currentPriority
    val packageName: String
        get() = appInfo.packageName()
    override val isPinnable: Boolean
        get() = !isPreinstalled

    fun getLastUpdated(): Long {
        return lastUpdated
    }

    /**
     * False when any of bits 0x400, 0x100 or 0x80 is set; loadIcon then removes the icon's
     * saturation.
     */
    val isActive: Boolean
        get() = (flags and 0x580) == 0
    /**
     * False when bit 0x200 or 0x100 is set. isDraggable follows this value, and open uses it to
     * choose how a failed launch is reported.
     */
    override val isRemovable: Boolean
        get() = (flags and 0x300) == 0
    override val isDraggable: Boolean
        get() = isRemovable

    override fun loadIcon(): Drawable? {
        // The icon blob is read by item id. A missing blob gives null, and so does any exception
        // while reading or decoding.
        return try {
            launcher.database.databaseAccess().readBlob(itemInfoId.itemId)
                ?.let { IconManager.decodeBitmapDrawable(it) }
                ?.apply {
                    if (!isActive) colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
                }
        } catch (e: Exception) {
            null
        }
    }

    fun hasUsageIntent(): Boolean {
        return usageIntent != null
    }

    /**
     * The launch uses animation options from the view, or default options when the view gives
     * none; a missing activity and every other failure each get their own toast.
     */
    fun startUsageSettings(view: View) {
        val intent = usageIntent
        if (intent == null) {
            ErrorToasts.showUnavailable(context)
            return
        }
        val context = context
        intent.prepareForLaunch()
        intent.setSourceBounds(view.boundsOnScreen())
        val options = ActivityOptionsHelper.fromView(view) ?: ActivityOptionsHelper.defaultOptions(context)
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorToasts.showNotFound(context)
        } catch (e: Exception) {
            ErrorToasts.showError(context, e)
        }
    }

    /**
     * openWithDefaults runs only when the launch call returns normally. On any exception, a
     * non-removable app with an anchor view is reported through ErrorReporter; every other case
     * shows the not-found toast.
     */
    override fun open(launcher: LauncherHost, anchor: View?, hint: ScrollItemListener?, options: Bundle?) {
        try {
            when (isOwnUser) {
                true -> {
                    launchIntent.setSourceBounds(anchor?.boundsOnScreen())
                    context.launchActivity(launchIntent, options)
                }

                else -> launcher.shortcutHost.startMainActivity(appInfo, anchor?.boundsOnScreen(), options)
            }
            openWithDefaults(launcher, hint)
        } catch (e: Exception) {
            if (!isRemovable && anchor != null) {
                ErrorReporter.reportForView(launcher, anchor, this)
            } else {
                ErrorToasts.showNotFound(context)
            }
        }
    }

    override fun onPrepareOpen(launcher: LauncherHost, anchor: Rect?, options: Bundle?) {
        launcher.shortcutHost.startAppDetails(appInfo, anchor, options)
    }

    /**
     * setData replaces the package URI passed to the constructor with one that carries the class
     * name as its fragment. Only when no activity handles ACTION_DELETE is
     * ACTION_UNINSTALL_PACKAGE tried, and only that second failure is toasted and logged.
     */
    override fun onOpenUnsupported(launcher: LauncherHost) {
        val uri = Uri.parse("package:${appInfo.packageName()}")
        try {
            context.startActivity(
                Intent(Intent.ACTION_DELETE, uri)
                    .setData(Uri.fromParts("package", appInfo.packageName(), appInfo.className()))
                    .putExtra(Intent.EXTRA_USER, appInfo.userHandle())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: ActivityNotFoundException) {
                ErrorToasts.showNotFound(context)
                logException(e)
            }
        }
    }

    /** Opens the icon picker for this app (the details sheet's "Edit icon"). */
    fun openEditor(view: View?) {
        launcher.iconPackPicker.showPicker(this)
    }

    override val isSmartSortEnabled: Boolean
        get() = true
    val useRoundIcons: Boolean
        get() = true

    /**
     * Runs after the property initializers above, so what checkComponent writes is not reset
     * afterwards. appInfo must be assigned first because checkComponent reads it.
     */
    init {
        appInfo = ShortcutInfo(summary.packageName, launcher.userManager.getUserForSerialNumber(summary.user), summary.className)
        isOwnUser = appInfo.userHandle() == Process.myUserHandle()
        checkComponent(summary)
    }
}
