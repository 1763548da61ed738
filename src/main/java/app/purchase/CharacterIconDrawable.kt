package app.purchase

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

/**
 * A letter avatar: [character] in [textColor] on a circle whose colour follows [backgroundTint]
 * for the drawable's state.
 */
class CharacterIconDrawable(
    context: Context,
    character: Char,
    private val backgroundTint: ColorStateList,
    private val textColor: Int
) : BaseGlyphDrawable(context, -1, backgroundTint.defaultColor) {

    private val text: String = character.toString()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    private var baseline = 0f

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The letter takes up half of the circle's diameter
        textPaint.textSize = radius
        baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        applyPaintState(textPaint, textColor)
        canvas.drawText(text, centerX, baseline, textPaint)
    }

    override fun isStateful(): Boolean = backgroundTint.isStateful

    override fun onStateChange(state: IntArray): Boolean {
        val color = backgroundTint.getColorForState(state, backgroundTint.defaultColor)
        if (color == backgroundColor) return false
        backgroundColor = color
        return true
    }
}
