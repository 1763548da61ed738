/*
 * Hosts one app widget inside the launcher and adds auto-advance, long-press handling, keyboard
 * focus control and error recovery on top of AppWidgetHostView. Attach, detach and every
 * updateAppWidget call run syncAdvanceRegistration, which records in advancingWidgetIds whether
 * the widget has an Advanceable child. updateAdvancingState then starts or stops a handler loop
 * that advances that child on a fixed 20-second grid. onInterceptTouchEvent posts a long-press
 * check on down and cancels it when the finger moves past the touch slop or the gesture ends.
 * Layout and update exceptions are caught so that a broken widget does not crash the host.
 */
package dralalio.launcher.widget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.graphics.Rect
import android.os.SystemClock
import android.util.SparseBooleanArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Advanceable
import android.widget.RemoteViews

import app.purchase.logError
import app.purchase.reportError
import app.purchase.ScrollActionType
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

@SuppressLint("ViewConstructor")
open class InsetsListener(val mainViewModel: LauncherHost) : AppWidgetHostView(mainViewModel.context), View.OnLongClickListener {

    /**
     * Must be assigned before refreshWidgetController or onLongClick runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var widgetViewHolder: ItemHostWidget

    private val longPressHelper = LongPressHelper(this, this)
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * True while the advance runnable is meant to be queued; only updateAdvancingState changes it.
     */
    private var advancing = false
    /**
     * Holds this widget's appWidgetId while it has an Advanceable child; the key's index also sets
     * the stagger in scheduleAutoAdvance.
     */
    private val advancingWidgetIds = SparseBooleanArray()
    /**
     * Recomputed after every layout pass by containsAdapterView.
     */
    private var hasAdapterView = false
    private var touchSlop: Float = 0f
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    private var interactive = false
    /**
     * Created once, so removeCallbacks in updateAdvancingState can find and remove the same
     * instance that was posted.
     */
    private val autoAdvanceRunnable: Runnable by lazy {
                  Runnable { this.advanceAndReschedule() }
    }

    /**
     * Each run advances and then posts itself again; the loop ends when advancing is false,
     * because scheduleAutoAdvance then posts nothing.
     */
    private fun advanceAndReschedule() {
        getAdvanceable()?.advance()
        scheduleAutoAdvance()
    }

    /**
     * Membership is changed and the advancing state re-evaluated only when the Advanceable's
     * presence differs from what the set records, so repeated calls are cheap.
     */
    private fun syncAdvanceRegistration() {
        val advanceable = getAdvanceable()
        advanceable?.fyiWillBeAdvancedByHostKThx()

        val advancingNow = getAdvanceable() != null
        if (advancingNow != (advancingWidgetIds.indexOfKey(appWidgetId) >= 0)) {
            if (advancingNow) {
                advancingWidgetIds.put(appWidgetId, true)
            } else {
                advancingWidgetIds.delete(appWidgetId)
            }
            updateAdvancingState()
        }
    }

    private fun getAdvanceable(): Advanceable? {
        val appWidgetInfo = appWidgetInfo
        // Returns null when there is no provider info, no auto-advance view id (-1), or the view
        // is detached; the safe cast also yields null if that view is not Advanceable.
        return if (appWidgetInfo == null || appWidgetInfo.autoAdvanceViewId == -1 || !isAttachedToWindow) {
            null
        } else {
            findViewById<View>(appWidgetInfo.autoAdvanceViewId) as? Advanceable
        }
    }

    // Aligns the next advance to the interval boundary, staggered by the widget's index.
    private fun scheduleAutoAdvance() {
        if (!advancing) {
            return
        }
        val now = SystemClock.uptimeMillis()
        // For example, now = 45,000 gives 45,000 % 20,000 = 5,000, so the wait is 15,000 and the
        // next run is at 60,000; an exact multiple waits a full 20,000, not 0.
        val millisecondsUntilNextInterval = ADVANCE_INTERVAL_IN_MILLIS - now % ADVANCE_INTERVAL_IN_MILLIS
        val nextInterval = now + millisecondsUntilNextInterval
        // Adds 250 ms per index position.
        val nextScheduledTime = nextInterval + advancingWidgetIds.indexOfKey(appWidgetId) * INTER_WIDGET_GAP_IN_MILLIS

        // The handler is null when the view is detached, and then nothing is posted.
        handler?.postAtTime(autoAdvanceRunnable, nextScheduledTime)
    }

    private fun updateAdvancingState() {
        val handler = handler
        val shouldAdvance = windowVisibility == View.VISIBLE && handler != null
                && advancingWidgetIds.indexOfKey(appWidgetId) >= 0
        if (shouldAdvance != advancing) {
            advancing = shouldAdvance
            // Removing any pending run before rescheduling keeps at most one post queued when the
            // state flips.
            handler?.removeCallbacks(autoAdvanceRunnable)
            scheduleAutoAdvance()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Releasing Escape leaves interactive mode and pulls focus back onto the host view.
        if (interactive && event.keyCode == KeyEvent.KEYCODE_ESCAPE && event.action == KeyEvent.ACTION_UP) {
            interactive = false
            requestFocus()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun refreshWidgetController() {
        if (!isAttachedToWindow) {
            return
        }
        widgetViewHolder.refresh()
    }

    override fun clearChildFocus(child: View) {
        super.clearChildFocus(child)
        setSelectedState(false)
    }

    override fun dispatchUnhandledMove(focused: View?, direction: Int): Boolean {
        // In interactive mode, arrow moves that would leave the children are consumed, so focus
        // stays inside the widget.
        return interactive
    }

    override fun getDescendantFocusability(): Int {
        return if (interactive) {
            ViewGroup.FOCUS_BEFORE_DESCENDANTS
        } else {
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }

    override fun getErrorView(): View {
        return layoutInflater.inflate(R.layout.widget_error_view, this, false)
    }

    fun switchToErrorView() {
        try {
            val appWidgetInfo = appWidgetInfo
            // Without provider info, null is passed instead; any exception is logged and not
            // rethrown.
            val views = if (appWidgetInfo != null) RemoteViews(appWidgetInfo.provider.packageName, 0) else null
            updateAppWidget(views)
        } catch (e: Exception) {
            logError(e, "Error while switching to error view")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both touch handlers compare movement against this scaled slop.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        syncAdvanceRegistration()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        syncAdvanceRegistration()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (gainFocus) {
            interactive = false
            setSelectedState(false)
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // A stale long-press check from an earlier gesture is cleared at every down.
        if (event.action == MotionEvent.ACTION_DOWN) {
            longPressHelper.cancelLongPress()
        }

        val pending = longPressHelper.hasPerformedLongPress()
        // Returns true only right after a long press fired, taking the rest of that gesture from
        // the children; otherwise it returns false and children keep receiving events.
        if (pending) {
            longPressHelper.cancelLongPress()
            return true
        }

        var handled = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                if (hasAdapterView) {
                    // Paired with ALLOW_TOUCH_INTERCEPTION in onLongClick, which brackets a press
                    // on a widget that contains an AdapterView.
                    mainViewModel.getScrollActions().dispatch(ScrollActionType.BLOCK_TOUCH_INTERCEPTION)
                }
                longPressHelper.postCheckForLongPress()
            }
            MotionEvent.ACTION_MOVE -> {
                // For example, with a slop of 24, a down at (100,100) and a move to (130,105)
                // gives 30 > 24, which cancels the long press.
                val pastTapSlop = Math.abs(event.x - touchDownX) > touchSlop || Math.abs(event.y - touchDownY) > touchSlop
                if (pastTapSlop) {
                    longPressHelper.cancelLongPress()
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> longPressHelper.cancelLongPress()
        }
        return handled
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // A widget whose layout throws is replaced by the error view.
        try {
            super.onLayout(changed, left, top, right, bottom)
        } catch (e: RuntimeException) {
            // The error view is posted so that it is installed after the current layout pass and
            // not during it.
            post { switchToErrorView() }
        }
        hasAdapterView = containsAdapterView(this)
    }

    override fun onLongClick(v: View): Boolean {
        if (hasAdapterView) {
            mainViewModel.getScrollActions().dispatch(ScrollActionType.ALLOW_TOUCH_INTERCEPTION)
        }
        // The home adapter's result decides whether the long click counts as consumed.
        return mainViewModel.homeController.getAdapter().onLongClick(widgetViewHolder, v)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Always true, so the host keeps receiving the gesture once no child claimed the down.
        var handled = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val pastTapSlop = Math.abs(event.x - touchDownX) > touchSlop || Math.abs(event.y - touchDownY) > touchSlop
                if (pastTapSlop) {
                    longPressHelper.cancelLongPress()
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> longPressHelper.cancelLongPress()
        }
        return handled
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        setSelectedState(interactive && focused != null)
        // A focused child loses focus in touch mode.
        focused?.isFocusableInTouchMode = false
    }

    private fun setSelectedState(selected: Boolean) {
        setSelected(selected)
    }

    override fun updateAppWidget(remoteViews: RemoteViews?) {
        try {
            super.updateAppWidget(remoteViews)
        } catch (e: Throwable) {
            // Any Throwable is reported instead of propagated; registration still syncs afterwards
            // because new views may add or remove the Advanceable.
            reportError(e, context)
        }
        syncAdvanceRegistration()
    }

    /**
     * Depth-first recursion that stops at the first AdapterView found, including the root view
     * itself.
     */
    private fun containsAdapterView(parent: ViewGroup): Boolean {
        if (parent is AdapterView<*>) {
            return true
        }
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is ViewGroup && containsAdapterView(child)) {
                return true
            }
        }
        return false
    }

    companion object {
        private const val INTER_WIDGET_GAP_IN_MILLIS = 250L
        private const val ADVANCE_INTERVAL_IN_MILLIS = 20000L
    }
}
