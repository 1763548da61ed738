package dralalio.launcher.util

import dralalio.launcher.R
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.ui.RubberBandLayoutManager
import app.purchase.HomeController
import app.purchase.ScreenType
import app.purchase.ScrollActionType
import common.SearchSettings
import kotlin.math.abs

/**
 * Handles vertical swipe gestures that begin with an overscroll at the top or bottom edge.
 */
class SwipeGestureHandler(private val context: Context,
                          private val searchSettings: SearchSettings,
                          private val rubberBandLayout: RubberBandLayout,
                          private val layoutManager: HomeController,
                          private val preferences: SharedPreferences) : View.OnTouchListener, RubberBandLayoutManager.OverscrollListener {
    /**
     * The edge at which the tracked swipe started, used to determine which direction (if any) was swiped.
     */
    enum class Anchor {
        TOP,
        MIDDLE,
        BOTTOM
    }

    companion object

    /**
     * MIDDLE means no edge was overscrolled during the current drag, so a release triggers no
     * panel action.
     */
    private var position: Anchor = Anchor.MIDDLE

    private var velocityTracker: VelocityTracker? = null

    private var firstMove = false

    private var dragging = false

    private var statusBarShown = false

    private var touchLocked = false

    private var anchorY = 0.0f

    // The minimum fling velocity needed to reveal/hide the panels.
    private var minFlingVelocity = 0.0f

    private var touchSlop = 0.0f

    private val isHomeSearchEnabled: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)

    /**
     * The system's minimum fling velocity is scaled up, so only firm flings count.
     */
    init {
        val preFling = ViewConfiguration.get(context)
        preFling.scaledMinimumFlingVelocity

        // Scaled 30 times: for example, a system minimum of 50 px/s becomes 1500 px/s.
        minFlingVelocity = preFling.scaledMinimumFlingVelocity * 30.0f
        touchSlop = context.resources.getDimension(R.dimen.swipe_touch_slop)
    }

    //-----------------------------------------------
    // Callbacks
    //-----------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While locked, every move is consumed here, so drag state, anchors and velocity stay
        // untouched.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> if (touchLocked) {
                return true
            }
            else -> {
            }
        }

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                dragging = true

                if (position == Anchor.TOP) {
                    if (firstMove) {
                        // The first move after a top overscroll sets the anchor one slop below the
                        // finger: y=100 with slop 24 gives 124.
                        anchorY = event.y + touchSlop
                        firstMove = false
                    }
                    else if (statusBarShown) {
                        // Hiding needs the finger back above the anchor, which was set one slop
                        // above the peek point. This leaves a band of twice the slop, so small
                        // jitter never toggles the bar.
                        if (event.y < anchorY) {
                            searchSettings.scrollTarget.performAction(ScrollActionType.HIDE_STATUS_BAR)

                            anchorY = event.y + touchSlop
                            statusBarShown = false
                        }
                    }
                    else if (event.y > anchorY) {
                        // Peek the status bar unless the search screen is shown
                        if (layoutManager.getScreenState() != ScreenType.SEARCH) {
                            searchSettings.scrollTarget.performAction(ScrollActionType.PEEK_STATUS_BAR)
                        }

                        anchorY = event.y - touchSlop
                        statusBarShown = true
                    }
                }

                // A tracker exists only from an overscroll during a drag until the release.
                if (velocityTracker != null) {
                    velocityTracker?.addMovement(event)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Every release springs the overscroll back with zero velocity, whatever the
                // gesture did.
                rubberBandLayout.flingOverscroll(0.0f)
                dragging = false

                firstMove = false

                if (velocityTracker != null) {
                    // 1000 gives pixels per second, the same unit as minFlingVelocity.
                    velocityTracker?.computeCurrentVelocity(1000)

                    val velocityY = velocityTracker?.getYVelocity(event.getPointerId(event.actionIndex))

                    // A positive y velocity is downward, so a downward fling here must have
                    // started at the top edge.
                    if (abs((velocityY ?: 0.0f)) > minFlingVelocity) {
                        // The fling started at an overscrolled edge, act on its direction.
                        if (velocityY ?: 0.0f > 0.0f && position == Anchor.TOP) {
                            // In search with home search enabled, hand over to the home controller; otherwise pull down the notification panel.
                            if (layoutManager.getScreenState() == ScreenType.SEARCH && isHomeSearchEnabled) {
                                layoutManager.showFab()
                            }
                            else {
                                LauncherUtil.expandNotificationPanel(context)
                            }
                        }
                        else if (velocityY ?: 0.0f < 0.0f && position == Anchor.BOTTOM && layoutManager.getScreenState() == ScreenType.HOME && isHomeSearchEnabled) {
                            layoutManager.showFabMenu()
                        }
                    }

                    // The tracker is recycled and nulled so the next overscroll obtains a fresh
                    // one.
                    velocityTracker?.clear()
                    velocityTracker?.recycle()
                    velocityTracker = null
                }

                position = Anchor.MIDDLE
            }
        }

        // While unlocked this returns false, so the view still handles the event itself.
        return touchLocked
    }

    /**
     * Called upon an overscroll, and begins tracking the swipe.
     *
     * @param top True if the top was overscrolled, false if the bottom was.
     */
    override fun onOverscroll(top: Boolean) {
        // Tracking starts only while a finger drags, and only once per gesture. Later overscrolls
        // are ignored while a tracker exists.
        if (velocityTracker == null && dragging) {

            velocityTracker = VelocityTracker.obtain()
            firstMove = true

            if (top) {
                statusBarShown = false
            }

            position = if (top) Anchor.TOP else Anchor.BOTTOM
        }
    }

    override fun onOverscrollReleased() {

    }
}
