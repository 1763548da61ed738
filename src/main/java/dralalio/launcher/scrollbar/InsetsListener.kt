/*
 * Connects the launcher's scroll actions, the home controller and a fast scrollbar. It publishes
 * section entries and scrollbar visibility through LiveData, and it sends scroll requests as
 * ScrollActionType dispatches. Each page update picks either a loaded screen's own sections or a
 * pending list that stands in while a page is loading. A requested item is stored with its page
 * until refreshing ends, or until clearPendingItem switches to that page and scrolls to the item's
 * adapter index.
 */
package dralalio.launcher.scrollbar

import androidx.lifecycle.MutableLiveData
import app.purchase.HomeAdapter
import app.purchase.HomeController
import app.purchase.ScreenCallback
import common.ScreenItem
import app.purchase.ScreenType
import app.purchase.ScrollActionType
import app.purchase.ScrollActions
import app.purchase.ScrollbarListener
import dralalio.launcher.core.Launcher

class InsetsListener(
    private val launcher: Launcher,
    private val view: HomeController,
    private val listener: ScrollbarListener
) : ScrollActions.ScrollActionCallback {
    private var screen: ScreenCallback? = null
    private var refreshing: Boolean = false
    /**
     * Read from preferences at init with a default of false, and changed later only through
     * setHideInHome.
     */
    private var hideInHome: Boolean
    private var pendingItem: ScreenItem? = null
    private var pendingPage: ScreenCallback? = null
    private val itemsData = MutableLiveData<List<SectionBuilder.SectionEntry>>()
    private val visibleData = MutableLiveData<Boolean>()
    /**
     * True while itemsData holds pendingItems instead of a loaded screen's sections; onItemChanged
     * and setPendingItems both depend on it.
     */
    private var dataApplied: Boolean = false
    private var pendingItems: List<SectionBuilder.SectionEntry> = emptyList()
    private var adapter: HomeAdapter = view.getAdapter()

    init {
        this.hideInHome = launcher.preferences.getBoolean(
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME",
            false
        )
        launcher.getScrollActions().addCallback(this)
    }

    val items: MutableLiveData<List<SectionBuilder.SectionEntry>>
        get() = itemsData

    val visible: MutableLiveData<Boolean>
        get() = visibleData

    val isRefreshing: Boolean
        get() = refreshing

    private fun cancelScroll() {
        launcher.getScrollActions().dispatch(ScrollActionType.SCROLL_CANCEL)
    }

    override fun onTick(time: Long) {

    }

    override fun onScrollActionCancelled() {
        cancelScroll()
    }

    /**
     * Tells every item of the last loaded screen that the section was removed, and does nothing
     * when no screen has loaded yet.
     */
    private fun dispatchEvent(section: Section) {
        this.screen?.getItems()?.let {
            for (item in it) {
                item.onSectionRemoved(section)
            }
        }
    }

    private fun applyPending() {
        if(this.pendingItem != null && this.pendingPage != null) {
            // Goes back through showItemInfo, so SCROLL_TO_ITEM_INFO is dispatched only when
            // refreshing is false; updateRefreshing clears that flag before calling this.
            this.showItemInfo(this.pendingItem!!, this.pendingPage!!)
        }
    }

    fun scrollToTop() {
        this.launcher.getScrollActions().dispatch(ScrollActionType.SCROLL_TO_TOP)
    }

    fun onPageUpdated(page: ScreenCallback) {
        // The first loading update publishes pendingItems once, and later loading updates do
        // nothing until a loaded page resets dataApplied and becomes the current screen.
        if(page.isLoading) {
            if(!dataApplied) {
                this.itemsData.setValue(this.pendingItems)
                this.dataApplied = true
            }
        } else {
            this.screen = page
            this.dataApplied = false
            this.itemsData.setValue(page.sections)
        }
    }

    fun onItemChanged(scrollbar: FastScrollbarController, item: SectionBuilder.SectionEntry) {
        if (item.isHeader) {
            if (!view.showFab()) {
                scrollToTop()
            }
        } else {
            // The drag affordance is shown only while the pending list is on display.
            if(dataApplied) view.showDrag()
            scrollbar.scrollToSection(item)
            dispatchEvent(item.section)
            view.notifyScreenItems()
        }
    }

    fun clearPendingItem(scrollbar: FastScrollbarController) {
        // pendingItem is always cleared, but pendingPage is cleared only when both values were
        // set.
        if(pendingItem != null && pendingPage != null) {
            this.view.switchScreen(this.pendingPage!!, false)
            val pos = this.adapter.indexOfItem(this.pendingItem!!)
            // A negative index means the item is not in the adapter, so no scroll happens.
            if(pos >= 0) scrollbar.scrollToPosition(pos)
            this.pendingPage = null
        }
        this.pendingItem = null
    }

    fun setHideInHome(hideInHome: Boolean) {
        this.hideInHome = hideInHome
        setVisible()
    }

    fun showItemInfo(item: ScreenItem, page: ScreenCallback) {
        this.pendingItem = item
        this.pendingPage = page
        if(!refreshing) {
            this.launcher.getScrollActions().dispatch(ScrollActionType.SCROLL_TO_ITEM_INFO)
        }
    }

    // The scrollbar is hidden only on the home screen, and only when the preference asks for it
    fun setVisible(visible: Boolean = view.getScreenState() == ScreenType.HOME) {
        // For example, with hideInHome true on the home screen the result is false (hidden); in
        // every other case it is true.
        val newState: Boolean = !(hideInHome && visible)
        // Observers are notified only when the value actually changes.
        if (visibleData.getValue() == null || visibleData.getValue() != newState) {
            visibleData.setValue(newState)
        }
    }

    fun cancelRecyclerScroll() {
        this.launcher.getScrollActions().dispatch(ScrollActionType.SCROLL_RECYCLER_VIEW_CANCEL)
    }

    fun updateRefreshing(scrollbar: FastScrollbarController, value: Boolean, positionStart: Int) {
        refreshing = value
        if (!value) {
            // Ranges are notified only when the controller still shows the screen that last
            // finished loading.
            val sameScreen: Boolean = view.getCurrentScreen() == this.screen
            this.screen?.let { screen ->
                screen.getItems().let { listeners ->
                    applyPending()
                    // Notify each run of consecutive section-start items as one changed range
                    var index = 0
                    var rangeStart = 0
                    while (true) {
                        // For isSectionStart flags [T,T,F,T], index 2 notifies (0,2) and sets
                        // rangeStart to 3, then the end of the list notifies (3,1) and reports
                        // visibility.
                        if (index >= listeners.size || !listeners[index].isSectionStart) {
                            if (sameScreen) {
                                val count = index - rangeStart
                                if (count > 0) {
                                    view.notifyRangeChanged(rangeStart, count)
                                }
                            }
                            rangeStart = index + 1
                            if (index >= listeners.size) {
                                listener.onVisibilityChanged(value)
                                return
                            }
                        }
                        index++
                    }
                }
            }
        } else {
            // While refreshing, the handle is re-measured and the listener is told that refreshing
            // is true.
            scrollbar.updateHandleBoundsAndInvalidate()
            listener.onVisibilityChanged(value)
        }
    }

    fun setPendingItems(items: List<SectionBuilder.SectionEntry>) {
        this.pendingItems = items
        // Otherwise the list is only stored, and is published by the next loading page update.
        if(dataApplied) {
            this.itemsData.setValue(items)
        }
    }

}
