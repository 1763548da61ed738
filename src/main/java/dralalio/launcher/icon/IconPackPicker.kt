/*
 * Finds installed icon packs by querying activities for each intent action in a resource array,
 * then shows them in a picker dialog with extra entries for none, reset and more packs. The
 * currently selected pack comes from picker.iconPackPackage, and it is reset to the system default
 * when the pack is no longer listed, when it is pro-only and premium is lost, or when its app is
 * deleted. Two listeners registered at construction drive those checks. The companion functions
 * read a pack's appfilter XML and build an IconProvider from its back, upon and mask images, its
 * scale and its component map.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Xml

import app.purchase.AppShortcut
import app.purchase.CollectionUtils
import app.purchase.DebugFlags
import app.purchase.ItemInfo
import app.purchase.ErrorReporter
import app.purchase.ListModelBase
import app.purchase.PurchaseModel

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

import kotlinx.coroutines.launch

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class IconPackPicker(internal val host: LauncherHost) : ListModelBase(), PurchaseModel.PurchaseListener {
    internal val context: Context = host.context
    internal val picker: IconManager = host.iconManager

    init {
        // Registering in init means item and purchase callbacks can arrive as soon as the object
        // exists, so the selection checks below run without any explicit setup call.
        host.itemModel.addListener(this)
        host.purchaseModel.addListener(this, true)
    }

    /**
     * A null package means no pack is selected, so there is nothing to check. For example, a
     * selected pro-only "~dots~" pack with premium gone, or a package no longer returned by
     * queryIconPacks, makes the manager fall back to the system default.
     */
    private fun applySelection(packs: List<IconPackInfo>, packPackage: String?) {
        if (packPackage == null) return
        val pack = packs.firstOrNull {
            it.packageName == packPackage
        }
        if (pack == null || pack.isProOnly && !host.purchaseModel.getPurchaseState().isPremium()) {
            picker.setIconPack(host, null)
        }
    }

    /**
     * Matches only AppShortcut entries, comparing their userHandle.packageName with the pack
     * package; other ItemInfo types never count.
     */
    private fun containsResolvedPackage(packPackage: String, items: List<ItemInfo>): Boolean {
        return items.any {
            it is AppShortcut && it.userHandle.packageName == packPackage
        }
    }

    override fun onItemsChanged(
        unchanged: List<ItemInfo>,
        updated: List<ItemInfo>,
        deleted: List<ItemInfo>,
    ) {
        // Without a selected pack, item changes cannot affect the icon choice.
        val packPackage = picker.iconPackPackage ?: return
        if (updated.isNotEmpty()) {
            containsResolvedPackage(packPackage, updated)
        }
        // A deleted shortcut belonging to the pack's package means the pack app is gone, so the
        // selection is cleared rather than left pointing at missing resources.
        if (deleted.isNotEmpty() && containsResolvedPackage(packPackage, deleted)) {
            picker.setIconPack(host, null)
        }
    }

    fun showEmptyDialog() {
        host.dialogManager.show(ConfirmDialogSetup)
    }

    override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) {
        // Re-queries packs on every purchase change so that losing premium drops a pro-only
        // selection right away.
        applySelection(queryIconPacks(), picker.iconPackPackage)
    }

    private fun queryIconPacks(): MutableList<IconPackInfo> {
        val packs = HashSet<IconPackInfo>()
        val pm = context.packageManager

        val infos = ArrayList<ResolveInfo>()
        // One pack can answer several actions, so the same ResolveInfo package can appear more
        // than once in infos.
        for (action in context.resources.getStringArray(R.array.arr_icon_intent)) {
            val i = Intent(action)
            val supportedPackages = pm.queryIntentActivities(i, PackageManager.GET_META_DATA)
            infos.addAll(supportedPackages)
        }

        for (info in infos) {
            val packageName = info.activityInfo.packageName
            try {
                // The package can be removed between the query and this lookup;
                // NameNotFoundException just skips it. Packs with an empty label are also left
                // out.
                val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val label = pm.getApplicationLabel(appInfo)
                if (!TextUtils.isEmpty(label)) {
                    packs.add(IconPackInfo(packageName, label.toString()))
                }
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }

        // HashSet iteration order carries no meaning, so the list is sorted with
        // PackNameComparator before the special entries are added.
        val list = CollectionUtils.toMutableList(packs)
        CollectionUtils.sortWith(list, PackNameComparator)

        // Inserted after sorting so the dots pack is always first among real packs, and marked
        // pro-only so applySelection rejects it without premium.
        if (DebugFlags.isDotsIconPackEnabled()) {
            val dots = context.getString(R.string.dots_icon_pack)
            list.add(
                0,
                IconPackInfo(
                    "~dots~",
                    dots,
                    isProOnly = true
                )
            )
        }
        return list
    }

    fun postSelection(item: ItemInfo, pack: IconPackData) {
        ChangeIconAction(host, pack, item).invoke()
    }

    fun loadIcons(item: ItemInfo) {
        loadIconsAsync(item, null)
    }

    fun loadIconsAsync(item: ItemInfo, cont: IconSelection?) {
        host.launch(block = SetCustomIconAction(this, cont, item))
    }

    fun getIconPackLabel(): String {
        val prefs = host.preferences
        val key = "dralalio.launcher.key.ICON_PACK_LABEL"
        val label = prefs.getString(key, null)
        // The stored label wins; with no stored value the system default string is returned.
        return label ?: context.getString(R.string.system_default)
    }

    fun showPicker(item: ItemInfo? = null) {
        val packs = queryIconPacks()
        // If the dots flag is on, the list is never empty at this point, so the empty dialog only
        // appears when no real packs exist and dots is off.
        if (packs.isEmpty() && !DebugFlags.isDotsIconPackEnabled()) {
            showEmptyDialog()
            return
        }

        val packPackage = picker.iconPackPackage
        // packPackage is read before this call, so currentPackageName below still uses that
        // earlier value.
        applySelection(packs, packPackage)

        // Add before more option
        if (item == null || item is AppShortcut && packPackage != null) {
            val label = when (item) {
                null -> context.getString(R.string.system_default)
                else -> context.getString(R.string.default_provider)
            }
            // The label depends on context: with no item it is the global system default; for an
            // AppShortcut with a pack active it is the default provider.
            packs.add(0, IconPackInfo("~none~", label))
        }

        // Add before more option
        if (item != null && item.isDraggable) {
            val label = context.getString(R.string.reset_to_default)
            // Inserted at index 0 after "~none~", so reset ends up above it. A draggable
            // AppShortcut with a pack selected gives [~reset~, ~none~, packs…, ~more~].
            packs.add(0, IconPackInfo("~reset~", label))
        }

        // Add last option
        packs.add(
            IconPackInfo(
                "~more~",
                context.getString(R.string.more_packs)
            )
        )

        val dialog = PickerTask(
            host,
            packs,
            this,
            targetApp = item,
            currentPackageName = packPackage ?: "~none~"
        )
        dialog.refreshPreview()
    }

    companion object {
        /**
         * Any failure, including an unknown package, yields null instead of throwing.
         */
        fun getResourcesForPackage(context: Context, packageName: String): Resources? {
            return try {
                val pm = context.packageManager
                pm.getResourcesForApplication(packageName)
            } catch (_: Exception) {
                null
            }
        }

        fun getAppFilterXml(
            context: Context,
            packRes: Resources,
            packageName: String,
            resourceName: String,
        ): XmlPullParser? {
            try {
                // A compiled XML resource is preferred. An id of 0 means no such resource, so the
                // file is read from the pack's assets as assets/<name>.xml in UTF-8.
                val appFilterId = packRes.getIdentifier(resourceName, "xml", packageName)
                if (appFilterId != 0) {
                    val pm = context.packageManager
                    return pm.getXml(packageName, appFilterId, null)
                }

                // Not an XML resource of the pack: read it from the pack's assets instead
                val parser = XmlPullParserFactory.newInstance().newPullParser()
                val appFilterStream = packRes.assets.open("$resourceName.xml")
                parser.setInput(appFilterStream, Xml.Encoding.UTF_8.toString())
                return parser
            } catch (_: PackageManager.NameNotFoundException) {
                // Ignore
            } catch (e: IOException) {
                ErrorReporter.logError(e)
            } catch (e: XmlPullParserException) {
                ErrorReporter.logError(e)
            }
            // Reached after any caught failure: missing packages are silent, while IO and parse
            // errors are logged.
            return null
        }

        @Throws(IOException::class, XmlPullParserException::class)
        fun loadIconPack(context: Context, packageName: String): IconProvider? {
            // Returns null only when the pack's resources cannot be loaded. A null parser still
            // produces a provider with an empty map, null images and scale 1.
            val packRes = getResourcesForPackage(context, packageName)
            if (packRes != null) {
                val parser = getAppFilterXml(context, packRes, packageName, "appfilter")
                val icons = ArrayMap<String, String>()
                var iconback: String? = null
                var iconupon: String? = null
                var iconmask: String? = null
                var iconScale = 1f

                // Errors thrown by parser.next() itself escape to the caller, as declared by
                // @Throws; only per-tag handling is guarded below.
                while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) {
                        continue
                    }
                    val eventName = parser.name ?: continue
                    try {
                        when (eventName) {
                            "iconback" -> {
                                iconback = readImageAttribute(parser)
                            }

                            "iconupon" -> {
                                iconupon = readImageAttribute(parser)
                            }

                            "iconmask" -> {
                                iconmask = readImageAttribute(parser)
                            }

                            "scale" -> {
                                // A missing factor attribute (null) or a non-numeric value throws
                                // here; the catch below swallows it and iconScale keeps its
                                // previous value, 1 by default.
                                iconScale = parser.getAttributeValue(null, "factor").toFloat()
                            }

                            "item" -> {
                                val component = parser.getAttributeValue(null, "component")
                                val drawable = parser.getAttributeValue(null, "drawable")
                                // Items lacking either attribute are skipped. A repeated component
                                // replaces the earlier drawable, so the last entry wins.
                                if (drawable != null && component != null) {
                                    icons[component] = drawable
                                }
                            }
                        }
                    } catch (_: Exception) {
                        // Ignore trivial failure
                    }
                }
                return IconProvider(
                    context, packRes, packageName, icons, iconback, iconupon, iconmask, iconScale
                )
            }
            return null
        }

        /**
         * Returns the first non-null value among img, img0, img1, img2 and img3 in that order, or
         * null if none is present.
         */
        private fun readImageAttribute(parser: XmlPullParser): String? {
            var img: String? = parser.getAttributeValue(null, "img")
            if (img == null) {
                img = parser.getAttributeValue(null, "img0")
            }
            if (img == null) {
                img = parser.getAttributeValue(null, "img1")
            }
            if (img == null) {
                img = parser.getAttributeValue(null, "img2")
            }
            if (img == null) {
                img = parser.getAttributeValue(null, "img3")
            }
            return img
        }
    }
}
