package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Draws an icon with the soft shadow below it (Launcher3's ShadowGenerator): an ambient shadow around the
 * icon and a key shadow moved down a little.
 *
 * @param iconSize the icon size in pixels; blur and offset scale with it
 */
class ShadowRenderer(private val iconSize: Int) {

    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        maskFilter = BlurMaskFilter(iconSize * BLUR_FACTOR, BlurMaskFilter.Blur.NORMAL)
    }
    private val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    @Synchronized
    fun draw(icon: Bitmap, out: Canvas) {
        val offset = IntArray(2)
        val shadow = icon.extractAlpha(blurPaint, offset)

        drawPaint.alpha = AMBIENT_SHADOW_ALPHA
        out.drawBitmap(shadow, offset[0].toFloat(), offset[1].toFloat(), drawPaint)

        drawPaint.alpha = KEY_SHADOW_ALPHA
        out.drawBitmap(shadow, offset[0].toFloat(), offset[1] + KEY_SHADOW_DISTANCE * iconSize, drawPaint)

        drawPaint.alpha = 255
        out.drawBitmap(icon, 0f, 0f, drawPaint)
    }

    private companion object {
        const val BLUR_FACTOR = 0.5f / 48
        const val KEY_SHADOW_DISTANCE = 1f / 48
        const val KEY_SHADOW_ALPHA = 61
        const val AMBIENT_SHADOW_ALPHA = 30
    }
}
