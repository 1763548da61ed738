package common

import android.app.Activity
import android.content.Intent
import dralalio.launcher.core.LauncherHost
import java.lang.ref.WeakReference

/**
 * What the launcher's parts need of its activities: the results of the activities they start (handed on by
 * [ActivityHandler], which the activities call), the home UI's foreground state, and an activity to continue a flow
 * with (the widget manager starts the bind and configure activities with it).
 */
class ActivityResults(private val core: LauncherHost) : ForegroundState.Listener {

    /** Gets the activity results and permission results that reach the launcher's activities. */
    interface Handler : ActivityHandler.Listener {
        /** Returns true when the result was for this handler. */
        fun onRequestPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean

        override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean =
            onRequestPermissionResult(activity, requestCode, permission, granted)
    }

    /** Gets the results of the activities it started (the shortcut manager's config activities). */
    interface Listener {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
        fun onPermissionResult(activity: Activity, requestCode: Int, permissions: String?, approved: Boolean): Boolean
    }

    fun addResultListener(listener: Listener) {
        core.lifecycleHelper.addListener(object : ActivityHandler.Listener {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
                listener.onActivityResult(activity, requestCode, resultCode, data)

            override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean) =
                listener.onPermissionResult(activity, requestCode, permission, granted)
        })
    }

    /** The item model's events. */
    fun events(): LauncherEvents = core.launcherEvents

    val foregroundState = ForegroundState()

    // Actions waiting for a launcher activity
    private val pending = ArrayList<(WeakReference<Activity>) -> Unit>()

    init {
        foregroundState.addListener(this)
    }

    fun addResultHandler(handler: Handler) {
        core.lifecycleHelper.addListener(handler)
    }

    fun removeResultHandler(handler: Handler) {
        core.lifecycleHelper.removeListener(handler)
    }

    /** Runs [action] with the launcher activity in front, now when there is one, else when the home UI next resumes. */
    fun withActivity(action: (WeakReference<Activity>) -> Unit) {
        val activity = core.activity
        if (activity != null && !activity.isFinishing) {
            action(WeakReference(activity))
        } else {
            synchronized(pending) { pending.add(action) }
        }
    }

    override fun onResumeTick(resumedAt: Long) {
        val activity = core.activity ?: return
        val actions = synchronized(pending) { pending.toList().also { pending.clear() } }
        actions.forEach { it(WeakReference(activity)) }
    }

    // Nothing waits for a pause: pending actions keep until an activity resumes
    override fun onPause() {}
}
