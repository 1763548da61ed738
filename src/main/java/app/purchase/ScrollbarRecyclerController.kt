/*
 * Connects a RecyclerView to the launcher host. The constructor installs the swipe touch handler,
 * the fast scrollbar, the adapter, a drag helper, per-type recycling limits, the item animator and
 * edge effects, then starts in list mode. setGridMode swaps the layout manager and recomputes
 * padding from the mode flag and the stored top and bottom values. The scrollbar controller gets
 * this object, and handleScrollState starts item drags through the helper.
 */
package app.purchase

import android.annotation.SuppressLint
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import common.SearchSettings
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.FastScrollbarController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.ui.RubberBandLayoutManager
import dralalio.launcher.ui.SearchBarViewHolder
import dralalio.launcher.util.SwipeGestureHandler

class ScrollbarRecyclerController @SuppressLint("ClickableViewAccessibility") constructor(
    private val launcher: LauncherHost,
    private val recyclerView: RecyclerView,
    private val scrollbarView: ScrollbarView,
    scrollbarHandle: ScrollbarHandle,
    private val header: SearchBarViewHolder,
) {
    companion object

    private val itemAnimator: ItemAnimatorImpl = ItemAnimatorImpl(launcher.context)
    private val touchListener: SwipeGestureHandler
    private val scrollbar: FastScrollbarController
    private val snapHelper: ItemTouchHelper
    private var gridMode = false
    /**
     * These hold the padding set by setPadding. In grid mode the top value is replaced by one
     * based on the header, while paddingBottom still applies.
     */
    private var paddingTop = 0
    private var paddingBottom = 0

    init {
        touchListener =
            SwipeGestureHandler(
                launcher.context,
                SearchSettings(launcher.scrollActions),
                scrollbarView,
                launcher.homeController,
                launcher.preferences,
            )
        // The handle gets its scroll manager before it is passed to FastScrollbarController.
        scrollbarHandle.scrollManager = launcher.scrollbarPresenter
        scrollbar =
            FastScrollbarController(launcher, scrollbarView, scrollbarHandle, recyclerView, this)
        recyclerView.setAdapter(
            launcher.homeController.getAdapter(),
        )
        // The drag helper uses the home controller's touch callback. clearAdapter detaches it
        // again.
        snapHelper = ItemTouchHelper(launcher.homeController.getTouchCallback())
        snapHelper.attachToRecyclerView(recyclerView)
        // Per-view-type recycling limits
        recyclerView
            .getRecycledViewPool()
            .let { pool ->
                pool.setMaxRecycledViews(0, 40)
                pool.setMaxRecycledViews(10, 40)
                // The remaining listed view types keep one spare view each, while types 0 and 10
                // keep up to 40.
                pool.setMaxRecycledViews(2, 1)
                pool.setMaxRecycledViews(18, 1)
                pool.setMaxRecycledViews(6, 1)
                pool.setMaxRecycledViews(14, 1)
            }
        recyclerView.setHasFixedSize(true)
        recyclerView.setOnTouchListener(touchListener)
        setItemAnimationsEnabled(true)
        recyclerView.setEdgeEffectFactory(
            scrollbarView.createEdgeEffectFactory(),
        )
        scrollbarView.scrollbar = scrollbar
        // Runs last, so the list layout manager can take touchListener as its overscroll listener
        // and the first padding pass uses the mode flag.
        setGridMode(false)
    }

    private fun updatePadding() {
        val res = launcher.context.resources
        val hPad = if (this.gridMode) res.getDimensionPixelOffset(R.dimen.shortcut_editor_padding_medium) else 0
        // In grid mode there is side padding, and the top sits at the header container's bottom
        // plus a medium margin. List mode uses no side padding and the stored top.
        val tPad = if (this.gridMode) header.container.bottom + res.getDimensionPixelOffset(R.dimen.margin_medium) else paddingTop
        recyclerView.setPadding(hPad, tPad, hPad, paddingBottom)
    }

    fun getScrollbar(): FastScrollbarController {
        return scrollbar
    }

    fun endAnimations() {
        itemAnimator.endAnimations()
    }

    fun setGridMode(isGrid: Boolean) {
        gridMode = isGrid
        recyclerView.setLayoutManager(
            if (isGrid) {
                val launcher = launcher.context
                // The span count is the current width divided by the widget image height,
                // truncated. For example, 1080 px over 250 px gives 4.
                GridLayoutManager(
                    launcher,
                    (recyclerView.getWidth() / launcher.resources.getDimension(R.dimen.widget_image_height)).toInt(),
                )
            } else {
                RubberBandLayoutManager(
                    launcher.context,
                    scrollbarView,
                ).also { layoutManager ->
                    layoutManager.setOverscrollListener(touchListener)
                }
            },
        )
        // The fast scrollbar is enabled only in list mode.
        scrollbarView.scrollbarEnabled = !isGrid
        updatePadding()
    }

    fun setItemAnimationsEnabled(enabled: Boolean) {
        recyclerView.setItemAnimator(
            if (enabled) itemAnimator else null,
        )
    }

    fun setPadding(
        top: Int,
        bottom: Int,
    ) {
        paddingTop = top
        paddingBottom = bottom
        // In grid mode the new top is stored but not applied until list mode returns.
        updatePadding()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun clearAdapter() {
        recyclerView.setAdapter(null)
        // Passing null to attachToRecyclerView detaches the helper from the RecyclerView.
        snapHelper.attachToRecyclerView(null)
    }

    fun requestDisallowIntercept(disallow: Boolean) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow)
    }

    fun handleScrollState(newState: RecyclerView.ViewHolder) {
        try {
            // Any exception from starting the drag goes to reportError instead of propagating to
            // the caller.
            snapHelper.startDrag(newState)
        } catch (e: Exception) {
            reportError(e, launcher.context)
        }
    }
}
