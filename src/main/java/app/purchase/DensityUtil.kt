package app.purchase

import android.content.Context
import android.view.WindowInsets
import dralalio.launcher.R
import kotlin.math.max
import kotlin.math.min

/**
 * The window metrics of the home screen: display density, the system bar insets and the height of the
 * content root, and the layout of the fast scrollbar's track derived from them.
 * [HostContext]s added with [addListener] hear of each change; [Listener]s (the dialogs shown, the current screen)
 * hear of the changes of the insets and of the root height.
 */
class DensityUtil(context: Context) {

    /** What dialogs implement to follow the density metrics. */
    interface Listener {
        fun onDensityChanged(densityUtil: DensityUtil)
    }

    /** Told when the insets or the root height change. */
    interface HostContext {
        fun onSettingsChanged(densityUtil: DensityUtil)
    }

    private val resources = context.resources
    private val displayMetrics = resources.displayMetrics
    private val listeners = ArrayList<HostContext>()
    private val metricsListeners = ArrayList<Listener>()

    private var statusBarHeight = 0
    private var navigationBarHeight = 0
    private var rootHeight = 0

    /** Space in px between the bottom of the clock card's text and the bottom of the card (set when it binds). */
    var bottomOffset = 0

    fun density(): Float = displayMetrics.density

    /** Height in px of a row of the home list. */
    val rowHeight: Int
        get() = resources.getDimensionPixelSize(R.dimen.list_item_height)

    /** Rows of the home list that the top of the home page (the clock card) takes. */
    var topRows = DEFAULT_TOP_ROWS
        private set

    /** Height in px of the clock card: the rows of the top of the home page. */
    val clockHeight: Int
        get() = topRows * rowHeight

    /** The rows the clock card takes when no widget takes its place. */
    fun defaultRows(): Int = DEFAULT_TOP_ROWS

    /** The rows that [height] px take on the home list (a started row counts, none below 0). */
    fun toRows(height: Int): Int = max(0, (height + rowHeight - 1) / rowHeight)

    /** The top of the home page takes [rows] rows from now; [update] tells the listeners. */
    fun setTopRows(rows: Int) {
        topRows = rows
    }

    /** Tells the listeners of a change of the rows ([setTopRows]). */
    fun update() = notifyChanged()

    /** Height in px of the content root (the window below which the resize handles move). */
    val height: Int
        get() = rootHeight

    /** Height in px of the status bar: the home page's rows start below it. */
    val topInset: Int
        get() = statusBarHeight

    /** The least y of the home page's top part while the clock shows: the bottom of the status bar. */
    val bottomInset: Int
        get() = statusBarHeight

    /** Space in px between the home page's top part and the home widget: the widget row's top padding. */
    val fixedOffset: Int
        get() = resources.getDimensionPixelOffset(R.dimen.dashboard_widget_container_paddding)

    /** The y in px where the home page's top part (the clock card, or the widget in its place) ends. */
    val widgetHeight: Int
        get() = topInset + clockHeight

    /** The y in px where the home page's top part ends when it takes its default rows. */
    val usableHeight: Int
        get() = topInset + defaultRows() * rowHeight

    /** The y of the home page's top part at its default rows, the place the resize handle goes back to. */
    val defaultOffset: Int
        get() = rowPosition(usableHeight)

    /** The row boundary nearest to [y] (rows start below the status bar, none above it). */
    fun rowPosition(y: Int): Int = topInset + max(0, Math.round((y - topInset).toFloat() / rowHeight)) * rowHeight

    /** The home page's top part ends at [y] from now: it takes the rows above the boundary nearest to it. */
    fun updateOffset(y: Int) {
        setTopRows((rowPosition(y) - topInset) / rowHeight)
    }

    /** Tells the listeners that the rows of the home page's top changed ([updateOffset]). */
    fun invalidateLayout() = notifyChanged()

    /** Height in px of the home search bar. */
    val searchBarHeight: Int
        get() = resources.getDimensionPixelSize(R.dimen.search_bar_height)

    /** How far the home list starts below the status bar: overlays that point at the list add it to their top. */
    val inset: Int
        get() = getTopPadding() - statusBarHeight

    fun statusBarHeight(): Int = statusBarHeight

    fun navigationBarHeight(): Int = navigationBarHeight

    fun addListener(listener: HostContext, notifyNow: Boolean) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        if (notifyNow) {
            listener.onSettingsChanged(this)
        }
    }

    fun removeListener(listener: HostContext) {
        listeners.remove(listener)
    }

    /** [listener] hears of the changes of the insets and of the root height until [removeListener]. */
    fun addListener(listener: Listener) {
        if (!metricsListeners.contains(listener)) {
            metricsListeners.add(listener)
        }
    }

    fun removeListener(listener: Listener) {
        metricsListeners.remove(listener)
    }

    /** Takes the system bar heights from [insets]; returns whether they changed. */
    @Suppress("DEPRECATION")
    fun updateInsets(insets: WindowInsets): Boolean {
        val top = insets.systemWindowInsetTop
        val bottom = insets.systemWindowInsetBottom
        if (top == statusBarHeight && bottom == navigationBarHeight) {
            return false
        }
        statusBarHeight = top
        navigationBarHeight = bottom
        notifyChanged()
        notifyMetricsChanged()
        return true
    }

    fun setRootHeight(height: Int) {
        if (height != rootHeight) {
            rootHeight = height
            notifyChanged()
            notifyMetricsChanged()
        }
    }

    /** The most the top spacing may take: a share of the root height (no limit before the first layout). */
    fun topInsetLimit(): Int = insetLimit()

    /** The most the bottom panel may take: a share of the root height (no limit before the first layout). */
    fun bottomInsetLimit(): Int = insetLimit()

    private fun insetLimit(): Int = if (rootHeight > 0) (rootHeight * MAX_INSET_SHARE).toInt() else Int.MAX_VALUE

    /** Top of the scrollbar track: below the top bar (1.5 status bar heights). */
    fun getTopPadding(): Int = (statusBarHeight * 1.5f).toInt()

    /** Bottom of the scrollbar track: above the navigation bar and a margin of 8dp. */
    fun getBottomPadding(): Int = max(getTopPadding(), rootHeight - navigationBarHeight - dp(BOTTOM_MARGIN_DP))

    /** Length of the track for [sectionCount] sections: one section height each, at most the space there is. */
    /** The most height a dialog may take: the space between the top and bottom paddings. */
    val maxDialogHeight: Int
        get() = getBottomPadding() - getTopPadding()

    fun sectionLength(sectionCount: Int): Float {
        val available = (getBottomPadding() - getTopPadding()).toFloat()
        return min(sectionCount * dp(SECTION_HEIGHT_DP).toFloat(), available)
    }

    /** Top of a track of [length] centred between [top] and [bottom]. */
    fun computeTargetTop(top: Int, bottom: Int, length: Int): Float = top + max(0, bottom - top - length) / 2f

    /** Offset from the list's top for an item the scrollbar scrolls to: it lands below the top bar. */
    fun getScrollOffset(): Int = getTopPadding()

    private fun dp(value: Float): Int = (value * displayMetrics.density).toInt()

    private fun notifyChanged() {
        for (listener in ArrayList(listeners)) {
            listener.onSettingsChanged(this)
        }
    }

    private fun notifyMetricsChanged() {
        for (listener in ArrayList(metricsListeners)) {
            listener.onDensityChanged(this)
        }
    }

    companion object {
        private const val DEFAULT_TOP_ROWS = 3
        private const val MAX_INSET_SHARE = 0.15f
        private const val BOTTOM_MARGIN_DP = 8f
        private const val SECTION_HEIGHT_DP = 20f

        /** The display's density (pixels per dp). */
        fun getDensity(context: Context): Float = context.resources.displayMetrics.density
    }
}
