/*
 * Custom view that draws the fast-scroll handle bubble. setColor tints the background and sets the
 * content color. onDraw paints the current section, either as text for ScrollbarItemImpl or as a
 * tinted icon for DrawableSection. setCurrentSection controls visibility: a null section hides the
 * view, and the first section after none fades it in.
 */
package dralalio.launcher.scrollbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.purchase.ElevationHelper
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.ImmersiveModeHelper

class ScrollbarHandle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        textSize = resources.getDimensionPixelSize(R.dimen.fastscroll_text_size).toFloat()
        textAlign = Paint.Align.LEFT
    }

    /**
     * Copies fillPaint's anti-aliasing, text size and left alignment, and only swaps in the styled
     * bold typeface.
     */
    private val textPaint = Paint(fillPaint).apply {
        typeface = LauncherApplication.getOrCreateComponent(context)
            .fontManager
            .fontSet
            .selectTypeface(styled = true, bold = true)
    }

    // Animates the section fade-in
    private val fadeAnimator = ValueAnimator.ofFloat(0f, 1f)
    private val textBounds = Rect()
    private var sectionSize: Float = 0f
    private var handleX = 0f
    private var thumbY = 0f
    var scrollManager: ScrollbarPresenter? = null
    private var currentSection: Section? = null
    private var color = 0

    init {
        setBackgroundResource(R.drawable.fastscroll_handle_1with2bars_background)
        visibility = View.INVISIBLE

        val resources = context.resources

        val elevation = resources.getDimensionPixelSize(R.dimen.fastscroll_elevation).toFloat()
        val fontMetrics = fillPaint.fontMetrics
        // The icon edge is 80% of the text line height; for example, an ascent of -30 and a
        // descent of 8 give 30.4.
        sectionSize = (fontMetrics.descent - fontMetrics.ascent) * 0.8f
        fadeAnimator.duration = resources.getInteger(R.integer.mid_animation_time).toLong()
        // Alpha tracks the fraction from 0 to 1, so every start fades the whole view in from
        // transparent.
        fadeAnimator.addUpdateListener { animation -> alpha = animation.animatedFraction }

        ElevationHelper.setElevation(this, elevation)
    }

    override fun hasOverlappingRendering(): Boolean = false

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val section = currentSection ?: return
        when (section) {
            is ScrollbarItemImpl -> {
                val sectionText = section.label
                // textBounds is reused, first holding the clip area for the container size and
                // then the measured text box.
                canvas.getClipBounds(textBounds)
                val containerHeight = textBounds.height()
                val containerWidth = textBounds.width()
                textPaint.getTextBounds(sectionText, 0, sectionText.length, textBounds)
                val x = containerHeight / 2f - textBounds.width() / 2f
                val y = containerWidth / 2f + textBounds.height() / 2f - textBounds.bottom
                canvas.drawText(sectionText, x - textBounds.left, y, textPaint)
            }
            is DrawableSection -> {
                val drawable = section.getTintedDrawable(color)
                // Centers the icon, shifted one pixel left; for example, width 48 and sectionSize
                // 24 give handleX 11.
                handleX = (width - sectionSize) / 2f - 1f
                thumbY = (height - sectionSize) / 2f
                drawable.setBounds(
                    handleX.toInt(),
                    thumbY.toInt(),
                    (handleX + sectionSize).toInt(),
                    (thumbY + sectionSize).toInt()
                )
                drawable.draw(canvas)
            }
        }
    }

    fun setColor(color: Int, progressColor: Int) {
        // Only progressColor is stored, and it colors both the text and the icon, while color goes
        // to the background tint.
        this.color = progressColor
        ImmersiveModeHelper.tintBackground(color, this)
        textPaint.color = progressColor
        invalidate()
    }

    fun setCurrentSection(section: Section?) {
        // This is an identity check, and only transitions to or from null change visibility.
        // Swapping one section for another just replaces it, and invalidate runs on every call.
        if (currentSection !== section) {
            if (section == null) {
                visibility = View.INVISIBLE
            } else if (currentSection == null) {
                visibility = View.VISIBLE
                fadeAnimator.start()
            }
            currentSection = section
        }
        invalidate()
    }

    companion object
}
