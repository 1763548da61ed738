package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.math.PI
import kotlin.math.sqrt

/**
 * Finds the scale that gives icons of different shapes the same visual weight (Launcher3's IconNormalizer):
 * the visible area of an icon is measured and large icons are shrunk to the area a circle icon would cover.
 */
class IconScaler private constructor(private val size: Int) {

    private val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)
    private val pixels = IntArray(size * size)

    /**
     * @return the factor (at most 1) to scale [drawable] by when it is drawn at the icon size
     */
    @Synchronized
    fun getScale(drawable: Drawable): Float {
        bitmap.eraseColor(Color.TRANSPARENT)
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size)

        var top = -1
        var bottom = -1
        var left = size
        var right = -1
        var area = 0f
        for (y in 0 until size) {
            var firstX = -1
            var lastX = -1
            for (x in 0 until size) {
                if (Color.alpha(pixels[y * size + x]) > MIN_VISIBLE_ALPHA) {
                    if (firstX == -1) firstX = x
                    lastX = x
                }
            }
            if (firstX != -1) {
                if (top == -1) top = y
                bottom = y
                left = minOf(left, firstX)
                right = maxOf(right, lastX)
                area += lastX - firstX + 1
            }
        }
        if (top == -1) {
            return 1f
        }

        // How much of its bounding box the icon fills: a circle fills pi/4, a square all of it
        val areaByRect = area / ((right - left + 1) * (bottom - top + 1))
        val scaleRequired = if (areaByRect < CIRCLE_AREA_BY_RECT) {
            MAX_CIRCLE_AREA_FACTOR
        } else {
            MAX_CIRCLE_AREA_FACTOR + LINEAR_SCALE_SLOPE * (areaByRect - CIRCLE_AREA_BY_RECT)
        }
        val areaScale = area / (size * size)
        return if (areaScale > scaleRequired) sqrt(scaleRequired / areaScale) else 1f
    }

    companion object {
        private const val MIN_VISIBLE_ALPHA = 40
        private const val MAX_CIRCLE_AREA_FACTOR = 380f / 576
        private const val CIRCLE_AREA_BY_RECT = (PI / 4).toFloat()
        private const val LINEAR_SCALE_SLOPE = (0.7f - MAX_CIRCLE_AREA_FACTOR) / (1 - CIRCLE_AREA_BY_RECT)

        fun create(size: Int): IconScaler = IconScaler(size)
    }
}
