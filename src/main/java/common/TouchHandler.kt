package common

import android.view.MotionEvent

/** Receives the touch events of a view. */
interface TouchHandler {
    /** Returns true when the event was used. */
    fun handleTouch(event: MotionEvent): Boolean
}
