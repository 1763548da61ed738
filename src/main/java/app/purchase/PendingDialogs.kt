package app.purchase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.SelectionViewHolder
import dralalio.launcher.ui.HomeActivity

/**
 * Dialog models that must be shown in the home activity (e.g. the first-start onboarding, created while the
 * launcher boots, before any activity exists): [add] shows a model at once when the home activity is in front,
 * otherwise when the home activity next resumes.
 */
class PendingDialogs(private val host: LauncherHost) : Application.ActivityLifecycleCallbacks {

    private val pending = ArrayList<SelectionViewHolder>()
    private val handler = Handler(Looper.getMainLooper())

    init {
        (host.appContext.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    fun add(model: SelectionViewHolder) {
        if (host.activity is HomeActivity && host.isActivityResumed) {
            host.dialogManager.show(model, true)
        } else {
            pending.add(model)
        }
    }

    /** Whether no model waits for the home activity (the onboarding that the launcher's boot starts shows there). */
    fun isEmpty(): Boolean = pending.isEmpty()

    override fun onActivityResumed(activity: Activity) {
        if (activity !is HomeActivity || pending.isEmpty()) return
        // after the activity's own onResume, once it is the launcher's activity in front
        handler.post {
            if (host.activity === activity) {
                val models = pending.toList()
                pending.clear()
                models.forEach { host.dialogManager.show(it, true) }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
