package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import dralalio.launcher.TestLauncher
import org.robolectric.Shadows.shadowOf

/** Test helpers: widget providers registered with the system, as apps offer them. */
object TestWidgets {
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(TestLauncher.app)

    /** Registers the widget provider [pkg]/[cls] named [label] (its app is installed too) and returns it. */
    fun provider(pkg: String, cls: String, label: String, hidden: Boolean = false, configure: Boolean = false): AppWidgetProviderInfo {
        val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg }
        shadowOf(TestLauncher.app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName(pkg, "$pkg.$cls")
            providerInfo = ActivityInfo().apply { packageName = pkg; name = provider.className; nonLocalizedLabel = label; applicationInfo = app }
            minWidth = 250; minHeight = 110; minResizeWidth = 180; minResizeHeight = 80
            if (hidden) widgetFeatures = AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER
            if (configure) this.configure = ComponentName(pkg, "$pkg.Configure")
        }
        shadowOf(manager).addInstalledProvider(info)
        shadowOf(manager).addInstalledProvidersForProfile(Process.myUserHandle(), info)
        return info
    }
}
