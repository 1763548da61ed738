/*
 * A nested scroll container that passes the vertical scroll its children leave unconsumed to an
 * optional rubberBandLayout, and calls that layout's flingOverscroll with 0 when a nested scroll
 * stops.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import common.NestedScrollContainer

class MotionLayoutRubberBandChild @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NestedScrollContainer(context, attrs, defStyleAttr) {

    var rubberBandLayout: RubberBandLayout? = null

    override fun onNestedScroll(
            target: View,
            dxConsumed: Int,
            dyConsumed: Int,
            dxUnconsumed: Int,
            dyUnconsumed: Int,
            type: Int,
            consumed: IntArray) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)

        // manually report remaining info to overscroll handler
        if (dyUnconsumed != 0) {
            // Nothing is passed when rubberBandLayout is null or when dyUnconsumed is zero.
            rubberBandLayout?.setOverscroll(dyUnconsumed)
        }
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)

        // Called on every stop, whatever the scroll type.
        rubberBandLayout?.flingOverscroll(0f)
    }
}
