package dralalio.launcher.icon

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.util.Xml
import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.purchase.OnboardingViewModel
import dralalio.launcher.TestLauncher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.Database
import dralalio.launcher.ui.HomeActivity
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.io.StringReader
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPackageManager
import org.xmlpull.v1.XmlPullParser

/**
 * Icon packs for tests: small apps registered with the package manager under an icon-pack action, whose own
 * resources are [PackResources]: an appfilter.xml, a drawable.xml and solid-colour drawables.
 */
object TestIconPacks {

    /**
     * Registers the pack [pkg] named [label]; [appfilter] and [drawableList] are the contents of its
     * res/xml/appfilter.xml and res/xml/drawable.xml, [drawables] its drawables by name with their colours (those
     * named in [leftHalf] cover only the left half of the icon).
     */
    fun install(pkg: String, label: String, appfilter: String, drawableList: String?, drawables: Map<String, Int>, leftHalf: Set<String> = emptySet()): PackResources {
        val app = TestLauncher.app
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; name = label }
        val activity = ActivityInfo().apply { packageName = pkg; name = "$pkg.Apply"; applicationInfo = appInfo }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo; activities = arrayOf(activity) })
        pm.addResolveInfoForIntent(Intent("org.adw.launcher.THEMES"), ResolveInfo().apply { activityInfo = activity })
        val res = PackResources(app.resources, pkg, appfilter, drawableList, drawables, leftHalf)
        ShadowPackageManager.resources[pkg] = res
        return res
    }

    /** Opens home with the launcher activities [apps] installed, once the first start stored them and its sheet is done. */
    fun openHome(vararg apps: Pair<String, String>): HomeActivity {
        TestLauncher.installApps(*apps)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, TestLauncher.homeIntent()).setup().get()
        val host = activity.appComponent()
        TestLauncher.waitFor { host.itemModel.getItems().size >= apps.size }
        val onboarding = activity.getDialog()?.model as? OnboardingViewModel
        onboarding?.skipOnboarding()
        activity.getDialog()?.dismiss()
        onboarding?.finish()
        TestLauncher.waitFor(1) { false }
        return activity
    }

    /** The texts shown in [activity], in layout order. */
    fun texts(activity: Activity): List<String> = ArrayList<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, out: MutableList<String>) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Taps the row (the nearest clickable view) that shows [text]. */
    fun tap(activity: Activity, text: String) {
        var view: View? = find(activity.window.decorView, text) ?: throw AssertionError("\"$text\" not shown in ${texts(activity)}")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.isShown && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Runs [query] on the launcher's database, off the main thread as the launcher does. */
    fun <T> db(host: LauncherHost, query: (Database) -> T): T = Executors.newSingleThreadExecutor().submit<T> { query(host.database) }.get()

    /** The stored icon (PNG) of the app [pkg]. */
    fun storedPng(host: LauncherHost, pkg: String): ByteArray =
        db(host) { it.databaseAccess().getAllRecords().first { row -> row.className == pkg }.icon }

    /** The stored icon of the app [pkg]. */
    fun storedIcon(host: LauncherHost, pkg: String): Bitmap = storedPng(host, pkg).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** The colour in the middle of [bitmap]. */
    fun centre(bitmap: Bitmap): Int = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    /** The appfilter.xml line that gives [pkg]'s launcher activity (as TestLauncher registers it) the drawable [drawable]. */
    fun item(pkg: String, drawable: String) = """<item component="ComponentInfo{$pkg/$pkg.Main}" drawable="$drawable"/>"""

    /** An icon pack's resources: two xml files and solid-colour drawables, each with an id of its own. */
    class PackResources(
        base: Resources,
        private val pkg: String,
        appfilter: String,
        drawableList: String?,
        private val drawables: Map<String, Int>,
        private val leftHalf: Set<String>,
    ) : Resources(base.assets, base.displayMetrics, base.configuration) {
        private val xml = listOfNotNull("appfilter" to appfilter, drawableList?.let { "drawable" to it })
        private val names = xml.map { "xml/${it.first}" } + drawables.keys.map { "drawable/$it" }

        /** The names of the drawables the launcher loaded, in order. */
        val loaded = ArrayList<String>()

        override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
            if (defPackage != pkg) return 0
            return names.indexOf("$defType/$name").let { if (it < 0) 0 else 0x7f010000 + it }
        }

        override fun getResourceEntryName(resid: Int): String = entry(resid).substringAfter('/')

        private fun entry(resid: Int): String = names.getOrNull(resid - 0x7f010000) ?: throw NotFoundException("#$resid")

        override fun getXml(id: Int): XmlResourceParser {
            val name = entry(id).substringAfter("xml/")
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml.first { it.first == name }.second))
            return XmlParser(parser)
        }

        override fun getDrawable(id: Int, theme: Theme?): Drawable {
            val name = getResourceEntryName(id)
            val color = drawables[name] ?: throw NotFoundException(name)
            loaded.add(name)
            val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
            if (name in leftHalf) Canvas(bitmap).drawRect(0f, 0f, 24f, 48f, Paint().apply { this.color = color }) else bitmap.eraseColor(color)
            return BitmapDrawable(this, bitmap)
        }

        override fun getDrawableForDensity(id: Int, density: Int, theme: Theme?): Drawable = getDrawable(id, theme)

    }

    /** An xml file of a pack as the package manager hands it out. */
    private class XmlParser(private val parser: XmlPullParser) : XmlResourceParser, XmlPullParser by parser {
        private val attrs: AttributeSet = Xml.asAttributeSet(parser)
        override fun close() {}
        override fun getAttributeCount(): Int = parser.attributeCount
        override fun getAttributeName(index: Int): String = parser.getAttributeName(index)
        override fun getAttributeValue(index: Int): String = parser.getAttributeValue(index)
        override fun getAttributeValue(namespace: String?, name: String?): String? = parser.getAttributeValue(namespace, name)
        override fun getAttributeNamespace(index: Int): String = parser.getAttributeNamespace(index)
        override fun getPositionDescription(): String = parser.positionDescription
        override fun getAttributeNameResource(index: Int): Int = 0
        override fun getAttributeListValue(namespace: String?, attribute: String?, options: Array<out String>?, defaultValue: Int) = attrs.getAttributeListValue(namespace, attribute, options, defaultValue)
        override fun getAttributeBooleanValue(namespace: String?, attribute: String?, defaultValue: Boolean) = attrs.getAttributeBooleanValue(namespace, attribute, defaultValue)
        override fun getAttributeResourceValue(namespace: String?, attribute: String?, defaultValue: Int) = attrs.getAttributeResourceValue(namespace, attribute, defaultValue)
        override fun getAttributeIntValue(namespace: String?, attribute: String?, defaultValue: Int) = attrs.getAttributeIntValue(namespace, attribute, defaultValue)
        override fun getAttributeUnsignedIntValue(namespace: String?, attribute: String?, defaultValue: Int) = attrs.getAttributeUnsignedIntValue(namespace, attribute, defaultValue)
        override fun getAttributeFloatValue(namespace: String?, attribute: String?, defaultValue: Float) = attrs.getAttributeFloatValue(namespace, attribute, defaultValue)
        override fun getAttributeListValue(index: Int, options: Array<out String>?, defaultValue: Int) = attrs.getAttributeListValue(index, options, defaultValue)
        override fun getAttributeBooleanValue(index: Int, defaultValue: Boolean) = attrs.getAttributeBooleanValue(index, defaultValue)
        override fun getAttributeResourceValue(index: Int, defaultValue: Int) = attrs.getAttributeResourceValue(index, defaultValue)
        override fun getAttributeIntValue(index: Int, defaultValue: Int) = attrs.getAttributeIntValue(index, defaultValue)
        override fun getAttributeUnsignedIntValue(index: Int, defaultValue: Int) = attrs.getAttributeUnsignedIntValue(index, defaultValue)
        override fun getAttributeFloatValue(index: Int, defaultValue: Float) = attrs.getAttributeFloatValue(index, defaultValue)
        override fun getIdAttribute(): String? = attrs.idAttribute
        override fun getClassAttribute(): String? = attrs.classAttribute
        override fun getIdAttributeResourceValue(defaultValue: Int) = attrs.getIdAttributeResourceValue(defaultValue)
        override fun getStyleAttribute() = attrs.styleAttribute
    }
}
