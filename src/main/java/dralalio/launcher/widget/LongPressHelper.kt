package dralalio.launcher.widget

import android.view.View
import android.view.ViewConfiguration

/**
 * Detects a long press on [view] whose children (an app widget's views) take the touches: the host posts
 * a check on touch down ([postCheckForLongPress]) and cancels it when the finger moves or lifts; when the
 * check runs, [listener] gets the long click.
 */
class LongPressHelper(private val view: View, private val listener: View.OnLongClickListener) {

    private var hasPerformedLongPress = false

    private val checkForLongPress = Runnable {
        if (view.parent != null && view.hasWindowFocus() && !hasPerformedLongPress) {
            if (listener.onLongClick(view)) {
                view.isPressed = false
                hasPerformedLongPress = true
            }
        }
    }

    fun postCheckForLongPress() {
        hasPerformedLongPress = false
        view.removeCallbacks(checkForLongPress)
        view.postDelayed(checkForLongPress, ViewConfiguration.getLongPressTimeout().toLong())
    }

    fun cancelLongPress() {
        hasPerformedLongPress = false
        view.removeCallbacks(checkForLongPress)
    }

    fun hasPerformedLongPress(): Boolean = hasPerformedLongPress
}
