/*
 * Hands every touch on a view to the handler and returns false, so the view's own touch handling
 * still runs.
 */
package dralalio.launcher.ui

import android.view.MotionEvent
import android.view.View
import common.TouchHandler

internal class TouchForwarder(private val handler: TouchHandler) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        handler.handleTouch(event)
        return false
    }
}
