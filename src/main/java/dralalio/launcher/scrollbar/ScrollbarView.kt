/*
 * A layout that fades its children out at the top and bottom edges with gradient masks, and hands
 * touches and size changes to an optional FastScrollbarController. Size and padding changes only
 * set bits in pendingLayoutFlags, and dispatchDraw rebuilds the affected gradient shaders lazily.
 * It then draws the children into an offscreen layer and masks that layer with the edge
 * rectangles. The controller draws its sections in draw, after the children and outside that
 * layer, so they are not faded.
 */
package dralalio.launcher.scrollbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent

import dralalio.launcher.R
import dralalio.launcher.ui.RubberBandLayout
import common.resolveBooleanAttr
import common.resolveColorAttr

class ScrollbarView(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RubberBandLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object {

        // Bits of pendingLayoutFlags: which edge gradient has to be rebuilt before the next draw.
        private const val FLAG_TOP_BAR = 1
        private const val FLAG_BOTTOM_BAR = 2

        // With DST_IN only alpha matters: the bar's top edge clears the content, alpha 0x50 is
        // reached two-thirds of the way down, and the content is kept in full at the bar's lower
        // edge.
        private val topGradientColors = intArrayOf(Color.TRANSPARENT, 0x50000000, Color.BLACK)
        private val topGradientStops = floatArrayOf(0f, 0.66f, 1f)

        // Mirror of the top gradient: the content is kept in full at the bar's upper edge and
        // cleared at its bottom edge.
        private val bottomGradientColors = intArrayOf(Color.BLACK, 0x50000000, Color.TRANSPARENT)
        private val bottomGradientStops = floatArrayOf(0f, 0.33f, 1f)

    }

    val textColorOnWallpaper: Int = context.resolveColorAttr(R.attr.textColorOnWallpaper)
    val textShadowColorOnWallpaper: Int = context.resolveColorAttr(R.attr.shadowColorOnWallpaper)
    val isWallpaperTextEnabled: Boolean = context.resolveBooleanAttr(R.attr.isWallpaperTextEnabled)

    /**
     * Every use is a safe call, so without a controller the view acts as a plain fading layout.
     */
    var scrollbar: FastScrollbarController? = null

    var scrollbarEnabled = true

    private var topBarVisible = true
    private var bottomBarVisible = true

    /**
     * Heights in pixels; each is capped at the padded height when its shader is rebuilt.
     */
    private var topBarSize = 200
    private var bottomBarSize = 200

    private val topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val topRect = Rect()
    private val bottomRect = Rect()

    private var pendingLayoutFlags = 0

    init {
        // ViewGroups skip draw by default, and the override of draw is needed to paint the
        // scrollbar sections.
        setWillNotDraw(false)

        // Starts with both bits set, so the first real dispatchDraw builds both shaders.
        if (topBarVisible && topBarSize > 0) {
            pendingLayoutFlags = pendingLayoutFlags or FLAG_TOP_BAR
        }
        if (bottomBarVisible && bottomBarSize > 0) {
            pendingLayoutFlags = pendingLayoutFlags or FLAG_BOTTOM_BAR
        }

        // DST_IN keeps the drawn children only where the gradient is opaque, fading the edges.
        val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        topPaint.xfermode = xfermode
        bottomPaint.xfermode = xfermode
    }

    /**
     * A size of 0 hides that bar. From the defaults, setBarSizes(200, 0) leaves the top bar alone
     * and hides and flags the bottom one. It redraws whenever any rebuild is pending.
     */
    fun setBarSizes(topSize: Int, bottomSize: Int) {
        if (topBarSize != topSize) {
            topBarSize = topSize
            topBarVisible = topSize != 0
            pendingLayoutFlags = pendingLayoutFlags or FLAG_TOP_BAR
        }
        if (bottomBarSize != bottomSize) {
            bottomBarSize = bottomSize
            bottomBarVisible = bottomSize != 0
            pendingLayoutFlags = pendingLayoutFlags or FLAG_BOTTOM_BAR
        }
        if (pendingLayoutFlags != 0) {
            invalidate()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (scrollbarEnabled) {
            // A gesture the controller consumes triggers a redraw so its drawing follows the
            // finger; otherwise the layout handles the touch.
            if (scrollbar?.onTouchEvent(ev) == true) {
                invalidate()
                true
            } else {
                super.onTouchEvent(ev)
            }
        } else {
            super.onTouchEvent(ev)
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Compared before super applies the new values, because the bar rectangles sit inside the
        // padding.
        if (paddingTop != top) {
            pendingLayoutFlags = pendingLayoutFlags or FLAG_TOP_BAR
        }
        if (paddingBottom != bottom) {
            pendingLayoutFlags = pendingLayoutFlags or FLAG_BOTTOM_BAR
        }
        super.setPadding(left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scrollbar?.setSize(w, h, oldw, oldh)
        // A height change moves both bars and can change the cap on their height.
        if (h != oldh) {
            pendingLayoutFlags = pendingLayoutFlags or (FLAG_BOTTOM_BAR or FLAG_TOP_BAR)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!scrollbarEnabled) {
            return false
        }
        val scrollbar = scrollbar ?: return false

        val x = ev.x
        // Claims the gesture when x is in the controller's hit area or above its track top;
        // otherwise the rubber-band layout decides.
        val intercept = scrollbar.isInHitArea(x)
                || scrollbar.isAboveTrackTop(x)
                || super.onInterceptTouchEvent(ev)
        return intercept
    }

    /**
     * Example: height 1000, padding 50/50, topBarSize 200 give an available height of 900 and a
     * rect from y 50 to 250. With only 100 available, the bar shrinks to 100.
     */
    private fun updateTopShader() {
        val availableHeight = height - paddingTop - paddingBottom
        val barHeight = topBarSize.coerceAtMost(availableHeight)
        val left = paddingLeft
        val top = paddingTop
        val right = width - paddingRight
        val bottom = top + barHeight

        topRect.set(left, top, right, bottom)

        val shader = LinearGradient(
                left.toFloat(),
                top.toFloat(),
                left.toFloat(),
                bottom.toFloat(),
                topGradientColors,
                topGradientStops,
                Shader.TileMode.CLAMP
        )

        topPaint.shader = shader
    }

    private fun updateBottomShader() {
        val availableHeight = height - paddingTop - paddingBottom
        val barHeight = bottomBarSize.coerceAtMost(availableHeight)
        val left = paddingLeft
        // Anchors the bar to the bottom padding: height 1000, padding 50/50 and size 200 give a
        // rect from 750 to 950.
        val top = paddingTop + availableHeight - barHeight
        val right = width - paddingRight
        val bottom = top + barHeight

        bottomRect.set(left, top, right, bottom)

        val shader = LinearGradient(
                left.toFloat(),
                top.toFloat(),
                left.toFloat(),
                bottom.toFloat(),
                bottomGradientColors,
                bottomGradientStops,
                Shader.TileMode.CLAMP
        )

        bottomPaint.shader = shader
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        scrollbar?.drawSections(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val width = this.width
        val height = this.height
        val hasBars = topBarVisible || bottomBarVisible

        // On this early return the pending flags stay set, so the shaders are rebuilt once the
        // view can show a bar.
        if (visibility != VISIBLE || width == 0 || height == 0 || !hasBars) {
            super.dispatchDraw(canvas)
            return
        }

        if (pendingLayoutFlags and FLAG_TOP_BAR == FLAG_TOP_BAR) {
            // The bit is cleared before the rebuild so each change costs one shader build.
            pendingLayoutFlags = pendingLayoutFlags and FLAG_TOP_BAR.inv()
            updateTopShader()
        }
        if (pendingLayoutFlags and FLAG_BOTTOM_BAR == FLAG_BOTTOM_BAR) {
            pendingLayoutFlags = pendingLayoutFlags and FLAG_BOTTOM_BAR.inv()
            updateBottomShader()
        }

        // The offscreen layer makes DST_IN erase only the children, not what lies behind this
        // view; restoreToCount composites the faded result.
        val sc = canvas.saveLayer(0f, 0f, this.width.toFloat(), this.height.toFloat(), null)

        super.dispatchDraw(canvas)

        if (topBarVisible && topBarSize > 0) {
            canvas.drawRect(topRect, topPaint)
        }
        if (bottomBarVisible && bottomBarSize > 0) {
            canvas.drawRect(bottomRect, bottomPaint)
        }

        canvas.restoreToCount(sc)
    }
}
