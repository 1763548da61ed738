/*
 * Builds and updates ShortcutInfo2 records from three sources: legacy install-shortcut intents,
 * Sesame shortcuts, and Shortcut objects. Every creator fills a new record, seeds two matching
 * counters from lookupStoredValue, and then calls loadIcon. loadIcon turns the drawable picked by
 * resolveIcon into icon bytes and a dominant color. The other methods edit bits in the record's
 * rank field: 0x40 marks a custom icon, 0x80 marks a replaced intentUri, 0x100 marks dynamic
 * Sesame entries, and 2 marks pinned. loadIcon and copyInto read those bits to decide what to
 * keep.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import app.purchase.BadgedDrawable
import app.purchase.BitmapIcon
import common.ComponentKey
import app.purchase.LabelCleaner
import app.purchase.QueryNormalizer
import common.ResourceHelper
import app.purchase.ShortcutHost
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.icon.IconData
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.icon.IconManager
import dralalio.launcher.sesame.UriIconProvider
import dralalio.launcher.util.EntityException
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

internal class ShortcutEntityFactory(private val launcher: AppContext) {
    private val context: Context = launcher.context
    private val textFormatter: QueryNormalizer = QueryNormalizer(launcher)

    /**
     * The icon adapter is created once per factory, and every icon this class renders goes through
     * it.
     */
    val iconFactory: IconLoader2 = launcher.iconManager.createIconAdapter()
    /**
     * This setting is read once at construction, so a later change in the icon manager does not
     * reach an existing factory.
     */
    private val adaptiveIcons: Boolean = launcher
            .iconManager.reshapeNonAdaptiveIcons


    /**
     * Tries three lookups in order and returns the first hit: the exact component key under its
     * own user serial, then the package and class under the given user, then the first id stored
     * for the package alone. For example, with key null, pkg "a" and cls null, only
     * getIdsForKey("a", user) is consulted. If pkg is null and the key lookup misses, the result
     * is 0.
     */
    private fun lookupStoredValue(key: ComponentKey? = null, pkg: String? = null, cls: String? = null,
                                  user: Long = launcher.userInfo.currentSerial()): Int {
        val db = launcher.database.databaseAccess()

        if (key != null) {
            val fromComponent = db.countByKeys(key.packageName, key.className, launcher.userInfo.serialOf(key.user))
            if (fromComponent != null) {
                return fromComponent.toInt()
            }
        }

        if (pkg == null) {
            return 0
        }

        if (cls != null) {
            val fromClass = db.countByKeys(pkg, cls, user)
            if (fromClass != null) {
                return fromClass.toInt()
            }
        }

        return db.getIdsForKey(pkg, user)?.firstOrNull() ?: 0
    }


    /**
     * Chooses the drawable by priority. 0 asks the Shortcut at the current density, 1 decodes a
     * bitmap from extras, 2 asks UriIconProvider, and 3 builds a red error badge. Any other value
     * throws SwitchCaseException. A null result is possible for 0 and 1, and loadIcon handles that
     * case.
     */
    private fun resolveIcon(info: ShortcutInfo2, shortcut: Shortcut?): Drawable? {
        return when (info.priority) {
            0 -> shortcut?.getIcon(launcher.iconManager.iconDensity)
            1 -> IconManager.decodeBitmapDrawable(info.extras)
            2 -> {
                val pkg = info.packageName
                // 0x100 marks quick search, deep link and suggestion entries
                if ((info.rank and 0x100) == 0x100) {
                    val drawable = ResourceHelper.drawable(context, R.drawable.notification_overlay)
                    UriIconProvider.wrapIcon(launcher, drawable!!, pkg)
                } else if (info.iconResource.isNotEmpty() && info.iconResource != "open") {
                    UriIconProvider.getActionIcon(launcher, info.iconResource, pkg)
                } else {
                    val photoUri = info.extraLabel?.let { Uri.parse(it) }
                    UriIconProvider.getContactIcon(launcher, photoUri, info.intentUri, pkg)
                }
            }
            3 -> {
                val base = ResourceHelper.drawable(context, R.drawable.ic_error_24dp)
                BadgedDrawable(context, base!!, ResourceHelper.color(context, R.color.red_800), ResourceHelper.color(context, R.color.white))
            }
            else -> throw SwitchCaseException(info.priority)
        }
    }


    ////////////////////////////////////////////////////////////////////
    ///// basic shortcuts

    fun createFromIntent(intent: Intent, userSerial: Int = 0): ShortcutInfo2 {

        // All three extras must pass the instance check before anything is read. The label extra
        // is checked separately further down.
        val validIntent = LauncherUtil.isExtraInstanceOf(intent, Intent.EXTRA_SHORTCUT_INTENT, Intent::class.java)
                && LauncherUtil.isExtraInstanceOf(intent, Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource::class.java)
                && LauncherUtil.isExtraInstanceOf(intent, Intent.EXTRA_SHORTCUT_ICON, Bitmap::class.java)

        if (!validIntent) {
            throw EntityException("shortcut intent invalid")
        }

        val widgetIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
                ?: throw EntityException("launch intent null")

        val appComponentName = widgetIntent.component
        val pkg = appComponentName?.packageName ?: widgetIntent.getPackage()

        var icon: Drawable?
        val iconResource: String?

        val bmp = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_SHORTCUT_ICON)
        // A bitmap extra wins over an icon resource. Only the resource path records a resource
        // name.
        if (bmp is Bitmap) {
            icon = BitmapIcon(bmp)
            iconResource = null
        }
        else {
            val iconRes = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)
            if (iconRes is Intent.ShortcutIconResource) {
                iconResource = iconRes.resourceName
                icon = iconFactory.loadShortcutIcon(iconRes, 0)
                // With adaptive icons enabled, an adaptive drawable is flattened to a plain
                // bitmap. If the conversion fails, the icon becomes null.
                if (FeatureFlags.adaptiveIconsEnabled && icon is AdaptiveIconDrawable) {
                    val bitmap = IconManager.drawableToBitmap(icon)
                    icon = if (bitmap != null) BitmapIcon(bitmap) else null
                }
            }
            else {
                icon = null
                iconResource = null
            }
        }

        val iconData = IconManager.drawableToBitmap(icon)?.let { IconData(it) }
        val currentUser = launcher.userInfo.currentSerial()
        val label = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) ?: throw EntityException("shortcut doesn't have a label")
        // No component key or class is passed, so this matches only by package, or yields 0 when
        // no package is known.
        val stored = lookupStoredValue(null, pkg)

        // The flag is added before serialization, so the stored URI string carries it.
        widgetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val intentString = try {
            widgetIntent.toUri(0)
        } catch (e: Exception) {
            throw EntityException("shortcut intent couldn't be serialized.")
        }

        val ret = ShortcutInfo2(userSerial,
                pkg ?: "", null, currentUser, "",
                intentString, "",
                label, null,
                textFormatter.normalize(label),
                0, iconData?.bytes, iconData?.dominantColor ?: 0, System.currentTimeMillis(),
                1, stored, stored,
                0, iconResource, null, 0)
        loadIcon(ret, null)

        return ret
    }

    /**
     * Sets or clears the 0x40 custom-icon bit. With new data it stores the bytes and color
     * directly. With null data, and only if a custom icon was set before, it reloads the original
     * icon.
     */
    fun applyIcon(info: ShortcutInfo2, iconData: IconData?, shortcutHost: ShortcutHost) {
        // 0x40 marks an icon that was set explicitly
        val hadCustomIcon = info.rank and 0x40 == 0x40

        // The bit must be cleared before the loadIcon call below, because loadIcon returns at once
        // while 0x40 is set.
        info.rank = if (iconData != null) {
            info.rank or 0x40
        }
        else {
            info.rank and 0x40.inv()
        }

        if (iconData != null) {
            info.iconBytes = iconData.bytes
            info.stateCode = iconData.dominantColor
        }
        else if (hadCustomIcon) {
            // A host shortcut is fetched only for priority 0 with the host feature on. Otherwise
            // null is passed, and a missing drawable leaves the old bytes in place because
            // allowNull defaults to true.
            val releventShortcuts = if (info.priority == 0) {
                if (FeatureFlags.shortcutHostEnabled) {
                    val userSerial = launcher.userInfo.userFor(info.createdTime)
                    shortcutHost.getShortcut(info.packageName, userSerial, info.label)
                }
                else {
                    null
                }
            }
            else {
                null
            }

            loadIcon(info, releventShortcuts)
        }
    }

    fun setPinnedFlag(info: ShortcutInfo2, value: Boolean) {
        // Bit 2 is the same bit createEntity sets from isPinned.
        info.rank = if (value) info.rank or 2 else info.rank and 2.inv()
    }

    ////////////////////////////////////////////////////////////////////
    ///// sesame shortcuts

    fun createFromSesame(shortcut: SesameShortcut, componentKey: ComponentKey?, action: ShortcutAction, userSerial: Int = 0): ShortcutInfo2 {
        val type = shortcut.type

        // Sesame entries of type appComponent are rejected here. plainLabel must be non-null, or
        // the !! throws.
        if (type == "appComponent") {
            throw EntityException("Shortcut is an app")
        }

        val pkg = shortcut.packageName

        val cn = shortcut.componentName?.let { ComponentName.unflattenFromString(it) }
        val cls = cn?.className
        val existing = lookupStoredValue(componentKey, pkg, cls)

        // Only these three types are treated as dynamic. They get cleaned labels and the 0x100 bit
        // that resolveIcon uses to pick the notification overlay.
        val dynamic = type == "quickSearch" || type == "tempDeepLink" || type == "suggestion"
        var label = shortcut.plainLabel!!
        if (dynamic) {
            label = LabelCleaner.clean(label)
        }

        return ShortcutInfo2(userSerial,
                pkg ?: "",
                cls,
                launcher.userInfo.currentSerial(),
                shortcut.type,
                action.intent.toUri(0),
                "",
                label, null,
                textFormatter.normalize(label),
                if (dynamic) 0x100 else 0,
                null, 0,
                System.currentTimeMillis(), 2,
                existing, existing,
                0, shortcut.iconUri?.toString(), null, 0
        ).also { loadIcon(it, null) }
    }

    ////////////////////////////////////////////////////////////////////
    ///// various

    fun setLongLabel(info: ShortcutInfo2, value: String?) {
        // 0x80 marks a replaced value whose original is kept in intentData
        val hasOldString = info.rank and 0x80 == 0x80

        // A non-null value replaces intentUri. The original is saved into intentData only on the
        // first replacement, so repeated calls keep the true original. A null value restores the
        // saved string. A null value with nothing saved returns before rank or categories change.
        when {
            value != null -> {
                if (!hasOldString) {
                    info.intentData = info.intentUri
                }
                info.intentUri = value.toString()
            }
            hasOldString -> {
                info.intentUri = info.intentData!!
                info.intentData = null
            }
            else -> {
                return
            }
        }

        info.rank = if (value != null) {
            info.rank or 0x80
        }
        else {
            info.rank and 0x80.inv()
        }

        // categories is always re-derived from whichever intentUri is now current.
        info.categories = textFormatter.normalize(info.intentUri)
    }

    ////////////////////////////////////////////////////////////////////

    fun createEntity(shortcut: Shortcut, insert: Boolean, componentKey: ComponentKey? = null, userSerial: Int = 0): ShortcutInfo2 {
        val userHandle = shortcut.userSerial
        LauncherUtil.requireValidSerial(userHandle)

        // The user is resolved here, but the result is not kept.
        launcher.userInfo.userFor(shortcut.userSerial)

        val label = shortcut.longLabel?.toString()
        val text = shortcut.shortLabel.toString()
        val pkg = shortcut.`package` ?: ""
        val cls = shortcut.activity?.className

        // Stored counters are looked up only when inserting. Otherwise both start at 0.
        val existing = if (insert) lookupStoredValue(componentKey, pkg, cls, userHandle) else 0

        // Rank bits come straight from the shortcut's state. For example, a dynamic, pinned
        // shortcut gets 4 or 2 = 6. The long label is kept only when it differs from the short
        // label.
        return ShortcutInfo2(userSerial,
                pkg, cls, userHandle, shortcut.id,
                shortcut.intents.joinToString("\n", transform = IntentUriValidator),
                shortcut.categories.joinToString("\n", transform = SeparatorFreeString),
                text, null,
                textFormatter.normalize(text),
                (if (shortcut.isDynamic) 4 else 0)
                        or (if (!shortcut.isEnabled) 8 else 0)
                        or (if (shortcut.isDeclaredInManifest) 16 else 0)
                        or (if (shortcut.isPinned) 2 else 0)
                        or (if (shortcut.isSelected) 32 else 0),
                null, 0,
                shortcut.lastChangedTimestamp, 0,
                existing, existing,
                0, null, if (text != label) label else null, shortcut.rank
        ).apply { loadIcon(this, shortcut) }
    }

    /**
     * A custom icon (0x40) is never overwritten. With allowNull true, a missing drawable leaves
     * the existing bytes untouched. With false, the default icon wrapped for the package is
     * rendered instead.
     */
    fun loadIcon(info: ShortcutInfo2, shortcut: Shortcut?, allowNull: Boolean = true) {
        if ((info.rank and 0x40) == 0x40) {
            return
        }

        val drawable = resolveIcon(info, shortcut) ?: if (allowNull) {
            return
        }
        else {
            UriIconProvider.wrapIcon(launcher, ResourceHelper.drawable(context, R.drawable.default_icon)!!, info.packageName)
        }

        val iconData = iconFactory.createBitmapInfo(drawable, null, adaptiveIcons, launcher.iconManager.useRoundIcons)
        info.iconBytes = iconData.bytes
        info.stateCode = iconData.dominantColor
    }

    ////////////////////////////////////////////////////////////////////
    ///// inheritance

    fun copyInto(info: ShortcutInfo2, other: ShortcutInfo2) {
        // Only priority-0 records may be merged. Anything else fails the check with
        // IllegalStateException.
        check(info.priority == 0 && other.priority == 0)

        val rank = info.rank
        other.shortcutId = info.shortcutId
        other.sortOrder = info.sortOrder
        other.enabledFlags = info.enabledFlags
        // Bits 0x20, 0x40 and 0x80 are ORed in from info, so they can be added to other but never
        // cleared. For example, info rank 0x60 with other rank 0x04 gives 0x64.
        other.rank = other.rank or (rank and 0x20) or (rank and 0x40) or (rank and 0x80)

        // Icon data moves only when info has a custom icon, so other keeps its own rendered icon
        // otherwise.
        if (rank and 0x40 == 0x40) {
            other.iconBytes = info.iconBytes
            other.stateCode = info.stateCode
        }

        // The replaced intentUri and its categories move only with the 0x80 bit. intentData is
        // copied below either way, so the saved original travels with it.
        if (rank and 0x80 == 0x80) {
            other.intentUri = info.intentUri
            other.categories = info.categories
        }

        other.extras = info.extras
        other.iconResId = info.iconResId
        other.intentData = info.intentData
        other.visibility = info.visibility
    }
}
