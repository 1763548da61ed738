package app.purchase

import android.app.Activity
import android.os.Bundle

/**
 * The outcome of a plugin request the launcher's activity was started for (e.g. a Locale/Tasker setting edit):
 * [launch] hands it back to the requesting activity as its result. [extras] are the request's own data.
 */
abstract class PluginActivity(val extras: Bundle?) {

    abstract fun applyResult(activity: Activity)

    fun launch(activity: Activity) {
        applyResult(activity)
    }
}
