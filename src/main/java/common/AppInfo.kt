package common

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.UserHandle
import dralalio.launcher.core.Launcher

/** The app component an item stands for (an activity or a widget provider) and the user profile it belongs to. */
class AppInfo(private val launcher: Launcher, val componentName: ComponentName, val userHandle: UserHandle) {

    val packageName: String
        get() = componentName.packageName

    val className: String
        get() = componentName.className

    /** The label of the widget provider, or of the app when the component is not an installed provider. */
    val label: String by lazy {
        val context = launcher.appContext
        val provider = AppWidgetManager.getInstance(context).getInstalledProvidersForProfile(userHandle)
            .firstOrNull { it.provider == componentName }
        provider?.loadLabel(context.packageManager)
            ?: try {
                val pm = context.packageManager
                pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
            } catch (e: Exception) {
                packageName
            }
    }

    override fun equals(other: Any?): Boolean =
        other is AppInfo && other.componentName == componentName && other.userHandle == userHandle

    override fun hashCode(): Int = 31 * componentName.hashCode() + userHandle.hashCode()

    override fun toString(): String = "AppInfo(${componentName.flattenToShortString()}, $userHandle)"
}
