/*
 * An invisible view that turns a tap into a click: a touch that goes down and up without moving
 * beyond the system touch slop calls performClick, while a drag cancels it.
 */
package dralalio.launcher.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class DialogDismissView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0): View(context, attrs, defStyleAttr)  {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var startX = 0.0f
    private var startY = 0.0f
    private var tracking = false

    init {
        // There is nothing to draw, so the view is marked to skip drawing.
        setWillNotDraw(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvevnt: MotionEvent): Boolean {
        when (motionEvevnt.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = motionEvevnt.x
                startY = motionEvevnt.y
                tracking = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking) {
                    // Movement past the slop on either axis ends tracking; for example, with a
                    // slop of 8 px, a move of 10 px sideways drops the tap.
                    if (kotlin.math.abs(motionEvevnt.x - startX) > touchSlop ||
                        kotlin.math.abs(motionEvevnt.y - startY) > touchSlop) {
                        tracking = false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (tracking) {
                    performClick()
                }
            }
        }
        // Consumes every event, so touches on this view never reach the views beneath it.
        return true
    }
}
