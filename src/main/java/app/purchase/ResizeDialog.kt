/*
 * Shows a resize sheet with two draggable handles: one sets the home page offset, and an optional
 * second one sets a resizable home widget's height. Each handle stores its position as a centre Y
 * in pixels, but its spring animates the view's top Y, so conversions add or subtract half the
 * view height. The page handle drives the widget handle: when the page handle moves, the widget
 * handle moves too and keeps its offset from it. A one-shot global-layout pass sets the starting
 * positions once view heights are known. Touches move views directly, and release settles them
 * with a fling-aware spring.
 */
package app.purchase

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentHolder
import dralalio.launcher.dialog.DialogDismissView
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.ResizableWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResizeDialog(host: DialogHost, model: ResizeModel) : DialogContentHolder<ResizeModel>(host, model),
    View.OnTouchListener,
    ViewTreeObserver.OnGlobalLayoutListener {

    private val dimensions = launcher().dimensions
    private val settings = launcher().homeScreen.settings
    private val handleHeight = launcher().context.resources.getDimension(R.dimen.bottom_sheet_header_height)
    /**
     * Lowest allowed handle centre: screen height minus top inset minus half the sheet header. For
     * example, height 2000, inset 80 and header 60 give 2000 - 80 - 30 = 1890.
     */
    private val maxY = dimensions.run { height - topInset - (handleHeight / 2).toInt() }
    private val maxYFloat = maxY.toFloat()

    override val layoutResId = R.layout.dialog_resize_layout

    init {
        ScrollActions.scrollTo(launcher().info.title, ScrollActionType.SMOOTH_SCROLL_TO_TOP)
    }

    /**
     * Inflated during construction and declared before the handles, because their constructors
     * look up their views in this container.
     */
    private val container2: ViewGroup = inflateContent()
    private val dismissView = container2.findViewById<DialogDismissView>(R.id.click_handler)
    private val pageHandle = PageHandle()

    /**
     * Null when the home widget is not a ResizableWidget, so every use of it is null-safe.
     */
    private val widgetHandle: WidgetResizeHandle?

    private val velocityTracker = VelocityTracker.obtain()
    /**
     * Caps the velocity computed on release so a fling cannot push a spring past the platform
     * maximum.
     */
    private val maxFlingVelocity = ViewConfiguration.get(launcher().context).scaledMaximumFlingVelocity.toFloat()

    init {
        // The handles need measured heights to place themselves, so positioning waits for the
        // first layout.
        container2.viewTreeObserver.addOnGlobalLayoutListener(this)
        dismissView.setOnClickListener { hide() }

        widgetHandle = (launcher().widgetRepository.homeWidget.getWidgetItem() as? ResizableWidget)?.let {
            WidgetResizeHandle(it)
        }
        widgetHandle?.apply {
            // Consume clicks on the widget handle
            handleView.setOnClickListener { }
        }
    }

    /**
     * Distance between the finger's rawY and the view's top at ACTION_DOWN, so a drag keeps the
     * grip point under the finger.
     */
    private var touchStartY = 0f
    private var dragOffset = 0f

    /**
     * Maps a touched view to its handle and throws for any other id; it yields null for the widget
     * container when there is no widget handle.
     */
    private fun getHandleForView(view: View) =
        when (view.id) {
            R.id.resize_btn_secondary_container -> pageHandle
            R.id.resize_widget_handle_container -> widgetHandle
            else -> throw SwitchCaseException(view.id)
        }

    /**
     * Tracks the widget's height as an offset from the page handle's centre, so page moves carry
     * the widget handle along.
     */
    inner class WidgetResizeHandle(private val widget: ResizableWidget) : ResizeHandle(container2.findViewById(R.id.resize_widget_handle_container)) {
        private val sizeOffset = dimensions.fixedOffset

        private val baseOffset = dimensions.toRows(widget.minHeight)
        private val widgetMinSize = widget.height

        /**
         * Starts as the widget height plus the fixed offset, which is the distance between the two
         * handle centres.
         */
        private var currentOffset = widget.height + sizeOffset

        /**
         * Stiffer than the base springs so the widget handle follows closely while the page handle
         * is dragged.
         */
        private val sizeSpring = SpringForce(0f).apply {
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            stiffness = 1800f
        }

        fun getCurrentOffset() = currentOffset

        /**
         * Receives the page handle's new centre and places this handle at that centre plus the
         * stored offset. It animates only when the centre actually differs.
         */
        fun applyDrag(delta: Int) {
            currentPosition = currentOffset + delta
            if (currentPosition != (handleView.y + handleView.height / 2f).toInt())
                animateThumbToPos(delta + currentOffset)
        }

        /**
         * Takes effect only after stopPositionSpring cancels the running animation, which the
         * ACTION_DOWN path does first.
         */
        fun animateResize() {
            springAnimator.spring = sizeSpring
        }

        /**
         * Read once at construction, after pageHandle exists, using the starting offset; it is
         * used as the initial position on layout.
         */
        override val minPosition = pageHandle.minPosition + currentOffset
        /**
         * Recomputed on every read, so the undo target follows wherever the page handle currently
         * sits.
         */
        override val targetPosition: Int
            get() = pageHandle.currentPosition + sizeOffset + baseOffset

        override fun clampPosition(newRawPos: Int): Int {
            val pageCenter = pageHandle.handleView.y + pageHandle.handleView.height / 2f

            // Converts the raw centre into a widget height, lets the widget clamp it, then
            // converts back. For example, page centre 800, raw 1200 and fixed offset 40 request
            // 360; if clampHeight returns 300, the result is 800 + 300 + 40 = 1140, then bounded
            // to 0..maxY.
            return (pageCenter + widget.clampHeight((newRawPos - pageCenter).toInt() - sizeOffset) + sizeOffset).toInt()
                .coerceIn(0, maxY)
        }

        override fun applyPosition(i: Int, velocity: Float): Int {
            super.applyPosition(i, velocity)

            // Offset is measured from the page handle's current view centre, not its stored
            // position.
            val offset = currentPosition - (pageHandle.handleView.y + pageHandle.handleView.height / 2f).toInt()

            currentOffset = offset
            widget.setBaseHeight(offset - sizeOffset)
            settings.scrollToWidget()
            return currentPosition
        }

        override fun onDestroy() {
            super.onDestroy()
            // The size is committed only if the height changed while the sheet was open, and that
            // work is launched on the main dispatcher.
            if (widgetMinSize != widget.height) {
                launcher().launch(Dispatchers.Main) {
                    widget.commitSize()
                }
            }
        }

        fun moveTo(y: Float) {
            // The argument is the page handle's centre, and the value is converted to this view's
            // top. It uses whichever spring is set, which is sizeSpring after a page-handle touch.
            springAnimator.animateToFinalPosition(y + currentOffset - (handleView.height / 2f))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pageHandle.onDestroy()
        widgetHandle?.onDestroy()
        // Recycled last; the tracker must not be used after this.
        velocityTracker.recycle()
    }

    override fun onGlobalLayout() {
        // Removed first so handle positioning happens only once, not on every later layout.
        container2.viewTreeObserver.removeOnGlobalLayoutListener(this)
        pageHandle.onGlobalLayout()
        widgetHandle?.onGlobalLayout()
    }

    abstract inner class ResizeHandle(val handleView: View) : View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
        private val scaleView = handleView.findViewById<View>(R.id.resize_btn_secondary)
        private val contentView = handleView.findViewById<View>(R.id.resize_handle_contents)

        private val rotatedView = handleView.findViewById<View>(R.id.resize_btn_secondary_content_rotated)
        private val overlayView = handleView.findViewById<View>(R.id.resize_btn_undo)

        /**
         * Tracks whether the undo button is shown, so repeated calls with the same state start no
         * new animation.
         */
        private var visible = false

        var currentPosition = 0

        private var expanded = false

        /**
         * Used when moving without velocity, such as undo or drag follow.
         */
        private val fastSpring = SpringForce(0f).apply {
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            stiffness = 500f
        }

        /**
         * Softer and slightly bouncy; used when a release carries fling velocity.
         */
        private val slowSpring = SpringForce(0f).apply {
            dampingRatio = 0.85f
            stiffness = SpringForce.STIFFNESS_LOW
        }

        protected val springAnimator = SpringAnimation(handleView, DynamicAnimation.Y)

        abstract val minPosition: Int
        abstract fun clampPosition(newRawPos: Int): Int
        abstract val targetPosition: Int

        init {
            overlayView.setOnClickListener(this)
            handleView.setOnTouchListener(this@ResizeDialog)
        }

        open fun applyPosition(i: Int, velocity: Float = 0f): Int {
            currentPosition = clampPosition(i)
            // Undo visibility is re-evaluated against targetPosition after every clamp.
            buildUndoButtonVisibilityAnimator()

            // A nonzero velocity still animates even when already in place, so a fling is
            // honoured.
            if (currentPosition != (handleView.y + handleView.height / 2f).toInt() || velocity != 0f)
                animateThumbToPos(currentPosition, velocity)

            return currentPosition
        }

        fun stopPositionSpring() {
            springAnimator.cancel()
        }

        /**
         * Shows the undo button whenever the handle is away from its target. It returns null when
         * the state is unchanged, so callers' adjustments apply only to a fresh animation.
         */
        fun buildUndoButtonVisibilityAnimator(show: Boolean = currentPosition != targetPosition): ViewPropertyAnimator? {
            if (visible == show)
                return null

            visible = show
            val vpa: ViewPropertyAnimator
            val interpolator = if (show) ActivityOptionsHelper.enter() else ActivityOptionsHelper.exit()

            val scale = if (show) 1f else 0f

            overlayView.visibility = if (show) View.VISIBLE else View.GONE
            vpa = rotatedView.animate()

            vpa.scaleX(scale)
            vpa.scaleY(scale)

            vpa.startDelay = 0
            vpa.duration = 200
            vpa.interpolator = interpolator
            // Hiding spins the button a full turn backwards while it shrinks.
            vpa.rotation(if (show.not()) -360f else 0f)

            return vpa
        }

        fun buildContentAnimator(show: Boolean): ViewPropertyAnimator? {
            // Like the undo button, expanded prevents restarting the same content animation.
            if (expanded == show)
                return null

            expanded = show

            val interpolator = if (show) ActivityOptionsHelper.enter() else ActivityOptionsHelper.exit()

            val scale = if (show) 1f else 0f

            return contentView.animate().apply {
                scaleX(scale)
                scaleY(scale)

                startDelay = 0
                duration = 200
                this.interpolator = interpolator
            }
        }

        override fun onClick(view: View) {
            // Triggered by the undo overlay, which sends the handle back to its target.
            if ((handleView.y + handleView.height / 2f).toInt() != targetPosition)
                applyPosition(targetPosition)
        }

        override fun onGlobalLayout() {
            // Each handle starts at its minimum position, placed by its top Y.
            currentPosition = minPosition

            handleView.y = currentPosition - (handleView.height / 2f)

            with(scaleView) {
                // Scaling grows from two thirds of the view's width.
                val anchorX = x + (width * 2f) / 3f

                pivotX = anchorX

                animate().apply {
                    scaleX(1f)

                    duration = 400
                    interpolator = ActivityOptionsHelper.enter()
                }
            }


            buildContentAnimator(true)
            // The undo button appears 100 ms after the content.
            buildUndoButtonVisibilityAnimator()?.apply {
                startDelay = 100
            }
        }

        fun animateThumbToPos(newPos: Int, velocity: Float = 0f) {
            val nextPos = newPos - (handleView.height / 2f)

            // A negative top is logged and replaced by 0. For example, newPos 20 with height 60
            // gives -10, which becomes 0.
            val pos = if (nextPos < 0) {
                LauncherUtils.logError(IllegalStateException("Animating to negative position (newPos=$newPos, halfHeight=${handleView.height / 2f})"))
                0f
            } else
                nextPos

            // Spring choice depends on velocity: zero uses fastSpring, otherwise slowSpring.
            springAnimator.cancel() // a spring swapped while it runs has no thresholds and never settles
            springAnimator.spring = if (velocity == 0f) fastSpring else slowSpring
            springAnimator.setStartVelocity(velocity)
            springAnimator.animateToFinalPosition(pos)
        }

        open fun onDestroy() {

            scaleView.animate().apply {
                scaleX(0f)

                duration = 200
                interpolator = ActivityOptionsHelper.exit()
            }


            buildUndoButtonVisibilityAnimator(false)?.apply {
                duration = 100
            }

            buildContentAnimator(false)?.apply {
                duration = 100
                startDelay = 140
                interpolator = ActivityOptionsHelper.exit()
            }

            // Removal waits 250 ms, just after the content shrink ends at 140 + 100 = 240 ms. Any
            // removal error is reported, not thrown.
            container.dialogRoot.postDelayed({
                try {
                    container.dialogRoot.removeView(container2)
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }, 250)
        }
    }

    inner class PageHandle : ResizeHandle(container2.findViewById(R.id.resize_btn_secondary_container)) {
        /**
         * Computed once at construction. With the clock swapped for the widget, the target is the
         * row for the usable height minus the widget's minimum height (0 without a resizable
         * widget); otherwise it is the default offset.
         */
        override val targetPosition = if (settings.isSwapClockWithWidget()) {
            dimensions.run {
                val widgetHeight = (launcher().widgetRepository.homeWidget.getWidgetItem() as? ResizableWidget)?.minHeight ?: 0
                rowPosition(usableHeight - widgetHeight)
            }
        } else
            dimensions.defaultOffset

        override val minPosition = dimensions.run { rowPosition(widgetHeight) }

        override fun applyPosition(i: Int, velocity: Float): Int {
            val pos = super.applyPosition(i, velocity)
            // Every page move also moves the widget handle and updates the shared layout offset;
            // the clock is rebuilt only on the home screen.
            widgetHandle?.applyDrag(pos)

            dimensions.updateOffset(pos)
            if (launcher().homeScreen.screenType == ScreenType.HOME) {
                settings.rebuildClockHsi()
                if (settings.isSwapClockWithWidget())
                    settings.refreshMediaPlayer()
            }

            return pos
        }

        override fun clampPosition(newRawPos: Int) =
            dimensions.run {
                // The lower bound is 0 when the clock is swapped, otherwise bottomInset. The upper
                // bound reserves the widget offset but never drops below bottomInset; for example,
                // maxY 1890 and offset 500 give 1390.
                rowPosition(newRawPos).coerceIn(
                    if (settings.isSwapClockWithWidget()) 0 else bottomInset,
                    maxOf(maxY - (widgetHandle?.getCurrentOffset() ?: 0), bottomInset)
                )
            }

        override fun onDestroy() {
            super.onDestroy()
            // Layout is rebuilt only if the handle left its starting position.
            if (minPosition != currentPosition) {
                settings.rebuildClockHsi()
                dimensions.invalidateLayout()
            }
        }
    }

    override fun onDimensionsChanged(newDimensions: DensityUtil) {
        // Any density or dimension change closes the sheet instead of repositioning the handles.
        hide()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Every event feeds the tracker so the release velocity reflects the whole gesture.
        velocityTracker.addMovement(event)

        // Actions other than down, move, up and cancel return false and are not consumed.
        when (event.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Velocity is in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity)

                // On release, the touched handle settles from the view's current centre with the
                // fling velocity, then both handles refresh their undo and content states.
                getHandleForView(view)!!.applyPosition((view.y + view.height / 2f).toInt(), velocityTracker.yVelocity)
                pageHandle.buildUndoButtonVisibilityAnimator()
                widgetHandle?.buildUndoButtonVisibilityAnimator()

                pageHandle.buildContentAnimator(true)
                widgetHandle?.buildContentAnimator(true)
            }
            MotionEvent.ACTION_DOWN -> {
                touchStartY = event.rawY - view.y
                widgetHandle?.apply {
                    stopPositionSpring()
                    // Grabbing the page handle hides the widget handle's controls and switches it
                    // to the stiffer spring so it can follow.
                    if (view.id == R.id.resize_btn_secondary_container) {
                        buildContentAnimator(false)
                        buildUndoButtonVisibilityAnimator(false)
                        animateResize()
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                dragOffset = event.rawY - touchStartY
                var newY = dragOffset
                // Keeps the top within 0 and maxY minus the header height. For example, 1890 - 60
                // = 1830 is the lowest top.
                if (newY <= 0)
                    newY = 0f
                else if (newY + handleHeight > maxYFloat)
                    newY = maxYFloat - handleHeight

                view.y = newY

                if (view.id == R.id.resize_btn_secondary_container) {
                    // The widget handle follows the page handle's centre during the drag, without
                    // clamping.
                    widgetHandle?.moveTo(view.y + view.height / 2f)
                }

            }
            else -> return false
        }

        return true
    }

    override fun onBind() {

    }

}
