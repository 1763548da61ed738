package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Xml
import app.purchase.ErrorReporter
import dralalio.launcher.core.LauncherHost
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the shortcuts apps declare in their manifests (meta-data "android.app.shortcuts" of a launcher activity), where
 * LauncherApps has no shortcut API (before API 25): the static shortcuts of the launcher's own user.
 */
object LegacyShortcutLoader {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    fun loadAll(host: LauncherHost): List<Shortcut> {
        val pm = host.context.packageManager
        val serial = host.userInfo.currentSerial()
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return pm.queryIntentActivities(launcherIntent, PackageManager.GET_META_DATA).flatMap { info ->
            val activity = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            try {
                info.activityInfo.loadXmlMetaData(pm, "android.app.shortcuts")?.use { parser ->
                    parse(pm.getResourcesForApplication(info.activityInfo.applicationInfo), parser, activity, serial)
                } ?: emptyList()
            } catch (e: Exception) {
                ErrorReporter.logError(e)
                emptyList()
            }
        }
    }

    private fun parse(res: Resources, parser: XmlResourceParser, activity: ComponentName, serial: Long): List<Shortcut> {
        val shortcuts = ArrayList<Shortcut>()
        var current: ManifestShortcut? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when {
                parser.eventType == XmlPullParser.START_TAG && parser.name == "shortcut" -> {
                    val attrs = Xml.asAttributeSet(parser)
                    val id = parser.getAttributeValue(ANDROID_NS, "shortcutId") ?: continue
                    current = ManifestShortcut(
                        id, activity, serial, shortcuts.size,
                        text(res, attrs, "shortLabel") ?: id, text(res, attrs, "longLabel"), text(res, attrs, "shortcutDisabledMessage"),
                        attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", true),
                        attrs.getAttributeResourceValue(ANDROID_NS, "icon", 0), res
                    )
                }
                parser.eventType == XmlPullParser.START_TAG && parser.name == "intent" && current != null -> {
                    val intent = Intent(parser.getAttributeValue(ANDROID_NS, "action") ?: Intent.ACTION_VIEW)
                    parser.getAttributeValue(ANDROID_NS, "targetPackage")?.let { pkg ->
                        parser.getAttributeValue(ANDROID_NS, "targetClass")?.let { intent.setClassName(pkg, it) } ?: intent.setPackage(pkg)
                    }
                    parser.getAttributeValue(ANDROID_NS, "data")?.let { intent.data = android.net.Uri.parse(it) }
                    current.intentList.add(intent)
                }
                parser.eventType == XmlPullParser.END_TAG && parser.name == "shortcut" -> {
                    current?.let { if (it.intentList.isNotEmpty()) shortcuts.add(it) }
                    current = null
                }
            }
        }
        return shortcuts
    }

    private fun text(res: Resources, attrs: AttributeSet, name: String): String? {
        val id = attrs.getAttributeResourceValue(ANDROID_NS, name, 0)
        return if (id != 0) res.getString(id) else attrs.getAttributeValue(ANDROID_NS, name)
    }

    /** A shortcut an app declares in its manifest. */
    private class ManifestShortcut(
        override val id: String,
        override val activity: ComponentName,
        override val userSerial: Long,
        override val rank: Int,
        override val shortLabel: CharSequence,
        override val longLabel: CharSequence?,
        override val disabledMessage: CharSequence?,
        override val isEnabled: Boolean,
        private val iconRes: Int,
        private val res: Resources
    ) : Shortcut {
        val intentList = ArrayList<Intent>()
        override val `package`: String get() = activity.packageName
        override val categories: Set<String> get() = emptySet()
        override val intents: Array<Intent> get() = intentList.toTypedArray()
        override val isPinned: Boolean get() = false
        override val isDynamic: Boolean get() = false
        override val isDeclaredInManifest: Boolean get() = true
        override val isSelected: Boolean get() = false
        override val lastChangedTimestamp: Long get() = 0
        override fun getIcon(density: Int): Drawable? =
            if (iconRes == 0) null else try { res.getDrawableForDensity(iconRes, density, null) } catch (e: Resources.NotFoundException) { null }
    }
}
