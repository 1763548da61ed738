/*
 * Draws one character as a centered glyph. Text size and position are recomputed whenever the
 * bounds change, so draw only paints at the cached coordinates.
 */
package app.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

public class TextGlyphDrawable(context: Context, character: Char, color: Int, size: Int) : BaseGlyphDrawable(context, size) {
    private val glyph: String = character.toString()
    private val paint = Paint().apply {
        this.color = color
        isAntiAlias = true
    }

    private var textX: Float = 0f
    private var textBaselineY: Float = 0f

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Glyph takes up two thirds of the bounds' width
        paint.textSize = bounds.width() * 0.6666667f
        // Subtracting half the measured text width centers the glyph horizontally.
        textX = centerX - paint.measureText(glyph) / 2
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down and centers the glyph vertically.
        textBaselineY = centerY - (paint.descent() + paint.ascent()) / 2
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvas.drawText(glyph, textX, textBaselineY, paint)
    }

    companion object
}
