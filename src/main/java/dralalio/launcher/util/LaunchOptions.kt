package dralalio.launcher.util

import android.content.Context
import android.os.Bundle
import android.view.View

/** The activity options an app is opened with (see [ActivityOptionsHelper]). */
object LaunchOptions {
    /** The activity grows out of [view]; null without a view. */
    fun fromView(view: View?): Bundle? = ActivityOptionsHelper.fromView(view)

    /** The activity fades in. */
    fun fromContext(context: Context): Bundle? = ActivityOptionsHelper.defaultOptions(context)
}
