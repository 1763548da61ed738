/*
 * Builds and refreshes AppInfo records for launcher activities. createEntity assembles a record
 * with a label, an icon and a bitmask in launches, and the set and update methods later change
 * parts of an existing record. The launches bitmask carries user choices (custom label 0x20,
 * custom icon 0x40, favorite 0x100, disabled 0x200) next to bits recomputed from the package on
 * each pass. Every timestamp written comes from loadTime, taken once at construction, so all
 * records touched by one instance share that time.
 */
package app.purchase

import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import dralalio.launcher.core.AppContext
import dralalio.launcher.icon.IconSelection
import dralalio.launcher.util.AppInfoUtil
import dralalio.launcher.util.EntityException
import dralalio.launcher.util.LauncherUtil

/**
 * users only seeds the lazily built UserManagerHolder, and minTimestamp is the threshold
 * markIfUpdated compares lastOpened against.
 */
class AppEntityInitializer(
    private val context: AppContext,
    private val users: List<ActivityWrapper> = emptyList(),
    private val minTimestamp: Long = -1,
    private val labelSanitizer: QueryNormalizer = QueryNormalizer(context)
) {
    private val packageManager: PackageManager = context.appContext.packageManager

    private val iconPack = context.iconManager.loadIconPack()
    /**
     * Passed to the custom icon lookup in loadIcon when no icon pack is loaded.
     */
    private val iconPackName = iconPack?.packageName ?: "~none~"
    private val iconsEnabled = context.iconManager.useRoundIcons
    private val userStore = context.userInfo

    private val loadTime = System.currentTimeMillis()

    private val settings = context.iconCache
    private val showAllApps = context.iconManager.reshapeNonAdaptiveIcons
    /**
     * Built on first access, so an instance that never calls createEntity with loadExtra true
     * never creates the resolver or the holder.
     */
    private val entityLazy = lazy {
        AppCategoryResolver(context.appContext, packageManager)
    }
    private val entity: AppCategoryResolver
        get() = entityLazy.value

    private val userManagerLazy = lazy { UserManagerHolder(users) }
    private val userManager: UserManagerHolder
        get() = userManagerLazy.value

    /**
     * Rebuilds launches from the package state and carries over only the user-set bits. For
     * example, old launches 0x48B with a non-system, internal, unsuspended app outside a work
     * profile gives 0x48B and 0x360 = 0x0, so the result is 0x0.
     */
    private fun applyAppFlags(info: LauncherActivityInfo, appInfo: AppInfo) {
        val app = info.applicationInfo
        val flags = (if (isSystemApp(app)) 0x8 else 0) or
                (if (isStoredExternally(app)) 0x2 else 0) or
                (if (AppInfoUtil.isSuspended(app)) 0x80 else 0) or
                (if (userStore.isWorkProfile(info.user)) 0x400 else 0) or
                // keep the custom label, custom icon, favorite and disabled bits
                (appInfo.launches and 0x360)
        appInfo.launches = flags
    }

    private fun isSystemApp(info: ApplicationInfo) = (info.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
    private fun isStoredExternally(info: ApplicationInfo) = (info.flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE

    private fun loadIcon(info: LauncherActivityInfo, appInfo: AppInfo): Boolean {
        // With debug flags off, a record already marked with a custom icon keeps its current bytes
        // and counts as loaded.
        if (!DebugFlags.isEnabled() && (appInfo.launches and 0x40) == 0x40) {
            return true
        }

        // The cached custom icon is looked up only in debug mode, keyed by the record's category
        // and the icon pack name.
        val entry = if (DebugFlags.isEnabled()) context.database.customIconDao().createIconRequest(appInfo.category, 0, iconPackName) else null
        return if (entry?.bytes != null) {
            appInfo.icon = entry.bytes
            appInfo.position = entry.size
            true
        } else {
            // Passing a null selection clears the custom icon bit before reloading the default
            // icon.
            loadCustomIcon(info, appInfo, null)
        }
    }

    private fun loadLabel(info: LauncherActivityInfo, appInfo: AppInfo): Boolean {
        // A user-set label is never overwritten. The false return makes createEntity reject a
        // record whose bit 0x20 is already set, although a fresh record starts with launches 0.
        if ((appInfo.launches and 0x20) != 0x20) {
            val label = info.label?.toString() ?: ""
            val search = labelSanitizer.normalize(label)
            appInfo.subtitle = label
            appInfo.title = search
            return true
        }
        return false
    }

    private fun markIfUpdated(appInfo: AppInfo) {
        // With the default minTimestamp of -1, any non-negative lastOpened is bumped.
        if (appInfo.lastOpened >= minTimestamp) {
            appInfo.lastOpened = loadTime
        }
    }

    /**
     * Favorite and disabled toggles stamp both lastUsed and lastOpened, whereas setPinned stamps
     * only lastOpened.
     */
    fun setFavorite(appInfo: AppInfo, isFavorite: Boolean) {
        appInfo.launches = if (isFavorite) appInfo.launches or 0x100 else appInfo.launches and 0x100.inv()
        appInfo.lastUsed = loadTime
        appInfo.lastOpened = loadTime
    }

    fun updateLabel(info: LauncherActivityInfo, appInfo: AppInfo) {
        loadLabel(info, appInfo)
        markIfUpdated(appInfo)
    }

    fun updateFlags(info: LauncherActivityInfo, appInfo: AppInfo) {
        applyAppFlags(info, appInfo)
        markIfUpdated(appInfo)
    }

    fun createEntity(info: LauncherActivityInfo, index: Int, loadExtra: Boolean): AppInfo {
        val app = info.applicationInfo
        val componentName = info.componentName
        val obj = ActivityWrapper(info)
        // The user serial number is stored as the record's category, and updateApp later replaces
        // it with the old record's value.
        val category = context.userManager.getSerialNumberForUser(info.user)
        val isSystem = isSystemApp(app)
        var flags = 0L
        var priority = 0

        // Without extra loading, sortKey and priority stay 0.
        if (loadExtra) {
            flags = entity.appFlags(app)
            priority = userManager.priorityOf(obj, flags, isSystem)
        }

        val appInfo = AppInfo(
            index,
            componentName.packageName,
            componentName.className,
            category,
            0,
            0,
            LauncherUtil.getPackageVersion(packageManager, componentName.packageName),
            info.firstInstallTime,
            loadTime,
            loadTime,
            0,
            priority,
            sortKey = flags
        )

        // Label first, then icon, then flags. Either failure throws EntityException, so callers
        // get no half-built record.
        if (!loadLabel(info, appInfo)) {
            throw EntityException("no label")
        }
        if (!loadIcon(info, appInfo)) {
            throw EntityException("no icon")
        }

        applyAppFlags(info, appInfo)
        return appInfo
    }

    fun setLabel(info: LauncherActivityInfo, appInfo: AppInfo, label: CharSequence?) {
        if (label != null) {
            appInfo.launches = appInfo.launches or 0x20
            appInfo.subtitle = label.toString()
            appInfo.title = labelSanitizer.normalize(label)
        } else {
            // Clearing the bit first is required, since loadLabel skips records that still carry
            // 0x20.
            appInfo.launches = appInfo.launches and 0x20.inv()
            loadLabel(info, appInfo)
        }
    }

    suspend fun updateApp(info: LauncherActivityInfo, old: AppInfo?, isWorkProfile: Boolean): AppInfo {
        // 0x300 covers the favorite and disabled bits.
        val isFavoriteOrDisabled = old != null && (old.launches and 0x300) != 0
        // Extra data is reloaded for work profiles, new apps, and favorite or disabled apps.
        // Otherwise the old sortKey and score are copied over.
        val isProcessed = isWorkProfile || old == null || isFavoriteOrDisabled
        val entity = createEntity(info, index = 0, isProcessed)
        if (old == null) {
            return entity
        }

        // Category, usage time and flags always come from the old record, whatever was freshly
        // computed.
        entity.category = old.category
        entity.usageTime = old.usageTime
        entity.flags = old.flags
        if (!isProcessed) {
            entity.sortKey = old.sortKey
            entity.score = old.score
        }
        if ((old.launches and 0x100) == 0x100) {
            entity.lastUsed = old.lastUsed
        }
        if ((old.launches and 0x20) == 0x20) {
            entity.launches = entity.launches or 0x20
            entity.subtitle = old.subtitle
            entity.title = old.title
        }

        // Re-check roughly once every 32 calls even without the flag.
        val shouldInitPlugins = (System.currentTimeMillis() and 0x1f) == 0L
        if ((old.launches and 0x1) == 0x1 || shouldInitPlugins) {
            // The bits 0x815 are set only if home settings are enabled and every non-null pinned
            // id is shorter than 32 characters, and are cleared otherwise.
            val enablePlugins = context.launcherState.homeSettings.isEnabled() &&
                    context.launcherState.pinnedIds.all { it == null || it.length < 32 }
            val previousFlags = entity.launches
            entity.launches = if (enablePlugins) previousFlags or 0x815 else previousFlags and 0x815.inv()
        }

        // A custom icon survives the rebuild. The old bytes replace whatever createEntity loaded.
        if ((old.launches and 0x40) == 0x40) {
            entity.launches = entity.launches or 0x40
            entity.icon = old.icon
        }
        return entity
    }

    /** Reloads the icon of [app] with [selection] (a custom icon chosen in the picker, null: the default one). */
    fun updateApp(info: LauncherActivityInfo, app: AppInfo, selection: IconSelection?) {
        // lastOpened is touched only when an icon was actually produced.
        if (loadCustomIcon(info, app, selection)) {
            markIfUpdated(app)
        }
    }

    fun setDisabled(appInfo: AppInfo, disabled: Boolean) {
        appInfo.launches = if (disabled) appInfo.launches or 0x200 else appInfo.launches and 0x200.inv()
        appInfo.lastUsed = loadTime
        appInfo.lastOpened = loadTime
    }

    fun setPinned(appInfo: AppInfo, pinned: Boolean) {
        appInfo.launches = if (pinned) appInfo.launches or 0x400 else appInfo.launches and 0x400.inv()
        appInfo.lastOpened = loadTime
    }

    fun updateIcon(info: LauncherActivityInfo, appInfo: AppInfo) {
        if (loadIcon(info, appInfo)) {
            markIfUpdated(appInfo)
        }
    }

    fun loadCustomIcon(info: LauncherActivityInfo, appInfo: AppInfo, customIcon: IconSelection?): Boolean {
        // The custom icon bit is updated before the load, so it stays changed even when the load
        // returns false.
        appInfo.launches = if (customIcon != null) {
            appInfo.launches or 0x40
        } else {
            appInfo.launches and 0x40.inv()
        }

        val result = settings.createIconInfo(info, appInfo, iconPack, customIcon, iconsEnabled, showAllApps)
        val bytes = result?.bytes

        // On failure the record's icon and position stay as they were. On success, position holds
        // the icon's dominant color.
        return if (result != null && bytes != null) {
            appInfo.icon = bytes
            appInfo.position = result.dominantColor
            true
        } else {
            false
        }
    }
}
