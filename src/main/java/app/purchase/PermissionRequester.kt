package app.purchase

import android.app.Activity
import android.content.Intent
import common.ActivityHandler
import dralalio.launcher.core.LauncherHost
import java.lang.ref.WeakReference

/**
 * Lets PermissionManager ask for a runtime permission: it gives it the launcher activity in front (permission
 * dialogs need one) and hands it the permission results that reach the activities (through [ActivityHandler]).
 */
class PermissionRequester(private val host: LauncherHost, private val handler: ActivityHandler) {

    interface Listener {
        /** Returns true when the result was for this listener. */
        fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean

        /** Returns true when the result was for this listener. */
        fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }

    private val adapters = HashMap<Listener, ActivityHandler.Listener>()

    fun addListener(listener: Listener) {
        val adapter = object : ActivityHandler.Listener {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
                listener.onActivityResult(activity, requestCode, resultCode, data)

            override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean) =
                listener.onRequestPermissionsResult(activity, requestCode, permission, granted)
        }
        synchronized(adapters) { adapters[listener] = adapter }
        handler.addListener(adapter)
    }

    fun removeListener(listener: Listener) {
        synchronized(adapters) { adapters.remove(listener) }?.let { handler.removeListener(it) }
    }

    /** Runs [block] with the launcher activity in front (the reference is empty when there is none). */
    fun whenActivityAvailable(block: (WeakReference<Activity>) -> Unit) {
        block(WeakReference(host.activity))
    }
}
