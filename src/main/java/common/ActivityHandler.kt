package common

import android.app.Activity
import android.content.Intent
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the activity results and permission results that reach the launcher's activities to the subsystems that asked
 * for them, and keeps track of those activities so that they can be rebuilt when an app-wide setting changes.
 */
class ActivityHandler {

    interface Listener {
        /** Returns true when the result was for this listener. */
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean

        /** Returns true when the result was for this listener. */
        fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean
    }

    /** The activities registered by [register] that are still alive. */
    class ActivityHost {
        private val activities = mutableListOf<WeakReference<Activity>>()

        @Synchronized
        internal fun add(activity: Activity) {
            activities.removeAll { it.get() == null || it.get() === activity }
            activities.add(WeakReference(activity))
        }

        @Synchronized
        private fun alive(): List<Activity> {
            activities.removeAll { it.get() == null }
            return activities.mapNotNull { it.get() }
        }

        internal fun live(): List<Activity> = alive()

        /** Recreates every live activity so that it is inflated again with the current settings. */
        fun refresh() {
            alive().filter { !it.isFinishing && !it.isDestroyed }.forEach { it.recreate() }
        }
    }

    val host = ActivityHost()

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Runs [action] for every live registered launcher activity. */
    fun forEachActivity(action: (WeakReference<dralalio.launcher.ui.BaseActivity>) -> Unit) {
        host.live().filterIsInstance<dralalio.launcher.ui.BaseActivity>().forEach { action(WeakReference(it)) }
    }

    fun register(activity: Activity) {
        host.add(activity)
    }

    fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return listeners.any { it.onActivityResult(activity, requestCode, resultCode, data) }
    }

    fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        return listeners.any { it.onPermissionResult(activity, requestCode, permission, granted) }
    }
}
