/*
 * Lets its content follow vertical drags with a damped, logarithmic offset and optional shrinking,
 * and tells listeners on each update and when the drag reaches the dismiss distance. Drags arrive
 * two ways: raw touch moves seen in onInterceptTouchEvent while no nested scroll is running, and
 * nested scroll deltas from a scrolling child through applyScroll. Both feed totalDrag and the
 * one-way pulledUp/pulledDown flags, and updateDrag then turns totalDrag into translation, scale
 * and listener callbacks. A release, either a touch up or cancel after dragging or the end of a
 * nested scroll, runs handleRelease, which either reports dismissal or settles the view back and
 * clears the state.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import dralalio.launcher.util.ActivityOptionsHelper
import common.RangeUtil
import common.Styleables
import kotlin.math.abs
import kotlin.math.log10

/**
 * A {@link android.widget.FrameLayout} that responds to vertical drag gestures by tracking the
 * motion and dragging it's child views. If the user drags beyond a threshold then the
 * {@link DragListener#onDismiss()} callback is triggered.
 */
class ElasticDragDismissFrameLayout
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    // configurable attribs
    private var dismissDistance: Float = Float.MAX_VALUE
    // A negative value means unused; onSizeChanged derives the distance from the height only when
    // this is positive. With neither attribute, dismissDistance stays at Float.MAX_VALUE, so drags
    // give almost no offset and the dismiss threshold is out of reach.
    private var dismissRatio: Float = -1f

    private var dragScale: Float = 1f
    // Multiplies the elastic offset, so larger values let the content travel further for the same
    // drag.
    private var elasticity = 0.8f
    private var scaleEnabled: Boolean = false

    // state
    private val listeners: MutableList<DragListener> = mutableListOf<DragListener>()
    // True from onStartNestedScroll to onStopNestedScroll; while it is set, raw touch moves and
    // releases are ignored and nested deltas alone drive the drag.
    private var nestedScrolling: Boolean = false
    private val touchSlop: Float
    private var touchAction: Int = 0
    // Y of the last ACTION_DOWN; the raw touch drag is measured from here and is positive when the
    // finger moves up.
    private var touchStartY: Float = 0.toFloat()
    // Signed accumulated drag in pixels, whose magnitude is compared with dismissDistance.
    private var totalDrag: Float = 0.toFloat()
    // The first movement's direction sets one of these two flags, and it stays set until a reset,
    // so a drag keeps its direction until it crosses back past its start. A positive drag (finger
    // moving up, or positive nested dy) sets pulledDown.
    private var pulledDown: Boolean = false
    private var pulledUp: Boolean = false
    private var dragging: Boolean = false

    /**
     * An interface for take action when drag thresholds are met.
     */
    interface DragListener {

        /**
         * Called for each drag event that changes the state. Useful for driving other view
         * animations in sync with dragging.
         *
         * @param elasticOffset    the elastically scaled Y drag
         * @param elasticOffsetPixels    the elastically scaled Y drag in pixels
         * @param rawOffset        the raw, unscaled drag as a fraction of the dismiss distance, at most 1
         * @param rawOffsetPixels        the raw, unscaled drag Y in pixels
         */
        fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float,
                   rawOffsetPixels: Float)

        /**
         * The view has been dragged to a point where dismissal is triggered.
         */
        fun onDismiss()
    }

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

        // styleable indices: 0 dismiss distance, 1 dismiss ratio, 2 drag scale, 3 elasticity
        val a = context.obtainStyledAttributes(attrs, Styleables.ElasticDragDismissFrameLayout, 0, 0)
        // The distance attribute wins, and the ratio is read only when no distance is given.
        if (a.hasValue(0)) {
            dismissDistance = a.getDimensionPixelSize(0, 0).toFloat()
        } else if (a.hasValue(1)) {
            dismissRatio = a.getFloat(1, dismissRatio)
        }
        if (a.hasValue(2)) {
            dragScale = a.getFloat(2, dragScale)
            // Scaling is switched on only when the attribute gives a value other than 1; below 1,
            // the view shrinks as the drag grows.
            scaleEnabled = dragScale != 1f
        }
        if (a.hasValue(3)) {
            elasticity = a.getFloat(3, elasticity)
        }
        a.recycle()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchAction = ev.action
        when (touchAction) {
            MotionEvent.ACTION_DOWN -> {
                touchStartY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Returning true intercepts the release after a drag, so children get a cancel
                // instead of the up.
                if (!nestedScrolling && dragging) {
                    handleRelease()
                    dragging = false
                    return true
                }
            }


            MotionEvent.ACTION_MOVE -> {
                if (!nestedScrolling) {
                    val dragY = touchStartY - ev.y
                    // While not yet dragging, an upward move must pass the touch slop; a downward
                    // move past the slop sets dragging at any time.
                    if ((!dragging && dragY > touchSlop) || dragY < -touchSlop) {
                        dragging = true
                    }
                    // Since delta is measured against totalDrag, the next line makes totalDrag
                    // equal dragY, and the sign of delta picks the direction on the first move.
                    val delta = dragY - totalDrag
                    totalDrag += delta

                    if (delta < 0 && !pulledDown && !pulledUp) {
                        pulledUp = true
                        // Scaling pivots on the edge the content is moving toward, bottom for a
                        // downward move and top for an upward one.
                        if (scaleEnabled) pivotY = height.toFloat()
                    } else if (delta > 0 && !pulledUp && !pulledDown) {
                        pulledDown = true
                        if (scaleEnabled) pivotY = 0f
                    }

                    updateDrag()
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, a height of 2000 with ratio 0.25 gives 500; the distance is recomputed on
        // every size change.
        if (dismissRatio > 0f) {
            dismissDistance = h.toFloat() * dismissRatio
        }
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        // Set on every nested scroll start, even when the axes are not vertical and false is
        // returned.
        nestedScrolling = true
        return nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // Only movement back toward rest is taken here, and it is fully consumed so the child does
        // not scroll while the layout returns; negative dy sets pulledUp, so positive dy reverses
        // it.
        if ((pulledUp && dy > 0) || (pulledDown && dy < 0)) {
            applyScroll(dy)
            consumed[1] = dy
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
                                dyUnconsumed: Int) {
        // Whatever the child could not scroll extends the drag; applyScroll ignores zero.
        applyScroll(dyUnconsumed)
    }

    override fun onStopNestedScroll(child: View) {
        nestedScrolling = false
        // The end of every nested scroll counts as a release.
        handleRelease()
    }

    fun addListener(listener: DragListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DragListener) {
        listeners.remove(listener)
    }

    private fun notifyDrag(elasticOffset: Float,
                           elasticOffsetPixels: Float,
                           rawOffset: Float,
                           rawOffsetPixels: Float) {
        if (!listeners.isEmpty()) {

            listeners.forEach { l ->
                l.onDrag(elasticOffset, elasticOffsetPixels,
                        rawOffset, rawOffsetPixels)
            }
        }
    }

    private fun notifyDismiss() {
        if (!listeners.isEmpty()) {
            listeners.forEach { l -> l.onDismiss() }
        }
    }

    private fun handleRelease() {
        // abs covers both directions: with dismissDistance 500, a totalDrag of -520 dismisses. On
        // dismissal, the offset and drag state are left as they are.
        if (abs(totalDrag) >= dismissDistance) {
            notifyDismiss()
        } else { // settle back into place
            // touchAction holds the action last seen by onInterceptTouchEvent; when that is a
            // down, the view snaps back at once instead of animating over 200 ms.
            if (touchAction == MotionEvent.ACTION_DOWN) {
                translationY = 0f
                scaleX = 1f
                scaleY = 1f
            } else {
                this.animate()
                        .translationY(0f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200L)
                        .setInterpolator(ActivityOptionsHelper.Interpolators.getInterpolator())
                        .setListener(null)
                        .start()
            }
            totalDrag = 0f
            pulledDown = false
            pulledUp = false
            // Listeners get a final all-zero update so anything tied to the drag can return to
            // rest.
            notifyDrag(0f, 0f, 0f, 0f)
        }
    }

    // Clears the drag state; true snaps back at once and false animates over 200 ms. Unlike
    // handleRelease, it sends no listener update.
    fun reset(visible: Boolean) {
        if (visible) {
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
        } else {
            this.animate()
                    .translationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200L)
                    .setInterpolator(ActivityOptionsHelper.Interpolators.getInterpolator())
                    .setListener(null)
                    .start()
        }
        totalDrag = 0f
        pulledDown = false
        pulledUp = false
    }

    fun updateDrag() {
        // log10(1 + d/D) grows more slowly than the drag: with D = 1000 and totalDrag 1000 it
        // gives about 0.301, and with elasticity 0.8 an offset of about 240.8 px. A positive drag
        // (pulledDown) gets a negative offset and moves the content up.
        var elasticProgress = log10(1.0 + abs(totalDrag) / dismissDistance).toFloat()
        var elasticOffset = dismissDistance * elasticProgress * elasticity
        if (pulledDown) {
            elasticOffset *= -1f
        }
        translationY = elasticOffset

        if (scaleEnabled) {
            // Shrinks linearly with elasticProgress: with dragScale 0.9 and progress 0.301, the
            // scale is about 0.97.
            val scale = 1 - (1 - dragScale) * (elasticProgress)
            scaleX = scale
            scaleY = scale
        }

        // The drag has crossed back past its start, so everything resets and the next movement can
        // choose a direction anew; listeners then get zero offsets.
        if ((pulledUp && totalDrag >= 0) || (pulledDown && totalDrag <= 0)) {
            totalDrag = 0f
            pulledDown = false
            pulledUp = false
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            elasticProgress = 0f
            elasticOffset = 0f
        }
        // The raw offset is abs(totalDrag) / dismissDistance passed through RangeUtil.clamp with
        // 1f, while the last argument is the signed pixel drag.
        notifyDrag(elasticProgress, elasticOffset,
                RangeUtil.clamp(abs(totalDrag) / dismissDistance, 1f), totalDrag)
    }

    // Nested-scroll counterpart of the ACTION_MOVE path: it adds dy directly rather than
    // recomputing from a start point, and the first non-zero dy sets the direction the same way.
    fun applyScroll(dy: Int) {
        if (dy == 0) {
            return
        }

        val dragY = dy.toFloat()
        totalDrag += dragY

        if (dy < 0 && !pulledDown && !pulledUp) {
            pulledUp = true
            if (scaleEnabled) pivotY = height.toFloat()
        } else if (dy > 0 && !pulledUp && !pulledDown) {
            pulledDown = true
            if (scaleEnabled) pivotY = 0f
        }

        updateDrag()
    }
}
