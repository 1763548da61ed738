package dralalio.launcher.notification

import android.content.Context
import android.content.pm.PackageManager

/** Describes the running notification listener (its component and the package that runs it). */
class NotificationListenerInfo(private val context: Context, private val listener: NotificationListener) {
    val component = NotificationListener.getComponentName(context)

    /** The package the listener runs in. */
    val `package`: String get() = listener.packageName

    /** Whether the listener component is enabled in the package manager. */
    val isComponentEnabled: Boolean
        get() = context.packageManager.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
}
