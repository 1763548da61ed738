package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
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

    /** Opens home past the first start with one app and adds the "Clock" widget of org.example.clock to it. */
    fun homeWithClockWidget(): HomeActivity {
        TestLauncher.installApps("org.example.mail" to "org.example.mail")
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        val activity = HomeUi.openHome()
        activity.appComponent().widgetHelper.addWidget(provider("org.example.clock", "Clock", "Clock"))
        return activity
    }

    /** The home list's widget row on [activity], if it is shown. */
    fun widgetRow(activity: HomeActivity): View? {
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildViewHolder(it) is ItemHostWidget }
    }

    /** The hosted widget's view in that row. */
    fun hostedWidget(activity: HomeActivity): InsetsListener? = (widgetRow(activity) as? ViewGroup)?.getChildAt(0) as? InsetsListener

    /** Long-presses the hosted widget (its children take the touches), which opens its menu; [whileHeld] runs before the finger lifts. */
    fun longPressWidget(activity: HomeActivity, whileHeld: () -> Unit = {}) {
        activity.window.decorView.viewRootImpl.windowFocusChanged(true)
        HomeUi.advance(100)
        val down = HomeUi.now()
        HomeUi.touch(hostedWidget(activity)!!, MotionEvent.ACTION_DOWN, 10f, 10f, down)
        HomeUi.advance(1000)
        whileHeld()
        HomeUi.touch(hostedWidget(activity)!!, MotionEvent.ACTION_UP, 10f, 10f, down, 1000)
    }
}
