package common

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat

/** Turns the touch events it is given into the taps, long presses, scrolls and flings of [listener]. */
class GestureHelper(context: Context, listener: GestureDetector.OnGestureListener) : TouchHandler {

    private val detector = GestureDetectorCompat(context, listener)

    fun setLongPressEnabled(enabled: Boolean) {
        detector.setIsLongpressEnabled(enabled)
    }

    override fun handleTouch(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
