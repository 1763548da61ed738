/*
 * Caps a frame layout's measured size at maxWidth and maxHeight, which default to no limit and can
 * be set from XML or in code. If measuring with the capped specs throws, it reports the error and
 * measures with the parent's specs instead.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import common.ErrorReporter
import common.Styleables

class MaxLayout
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var maxWidth = Integer.MAX_VALUE
    var maxHeight = Integer.MAX_VALUE

    init {
        // Read only when inflated with attributes; a missing value keeps the unlimited default.
        attrs?.let {
            // styleable indices: 0 max height, 1 max width
            val a = context.obtainStyledAttributes(attrs, Styleables.MaxLayout, 0, 0)
            try {
                maxWidth = a.getDimensionPixelSize(1, maxWidth)
                maxHeight = a.getDimensionPixelSize(0, maxHeight)
            } finally {
                a.recycle()
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // Only a size above the cap is replaced, and the mode becomes AT_MOST even if the
            // parent asked for EXACTLY; for example, an EXACTLY 1080 width with maxWidth 600
            // becomes AT_MOST 600.
            val width = if (View.MeasureSpec.getSize(widthMeasureSpec) > maxWidth)
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
            else
                widthMeasureSpec
            val height = if (View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight)
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            else
                heightMeasureSpec
            super.onMeasure(width, height)
        } catch (e: Exception) {
            ErrorReporter.report(RuntimeException("MaxHeightException"))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
