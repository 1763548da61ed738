package app.purchase

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import dralalio.launcher.ui.HomeActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.DotsController
import dralalio.launcher.notification.PackageUserKey
import dralalio.launcher.notification.NotificationActionItem
import dralalio.launcher.notification.NotificationManager
import dralalio.launcher.util.ChangedKeyTracker
import dralalio.launcher.util.SwitchCaseException

/**
 * Controls home screen
 */
class HomeController(private val launcher: LauncherHost)
    : ModelListener,
        ScrollActions.ScrollActionCallback,
        NotificationManager.NotificationManagerListener {

    private lateinit var fabScreen: FabScreen
    private lateinit var currentScreen: ScreenCallback

    // Drawer helper
    private lateinit var dragHelper: DragHelper

    private var locked = false
    private var transitioning = false

    private val adapter = HomeAdapter(launcher)
    private val touchCallback: DragTouchCallback = DragTouchCallback(0, 0, adapter)

    private val listeners = ChangedKeyTracker<PluginActivity>()

    private var pendingItems: MutableList<PackageUserKey> = ArrayList()
    private val handler = Handler(Looper.getMainLooper())

    init {
        // Registered at construction, before initialize(). onItemsChanged only touches the
        // adapter, so it works this early.
        launcher.itemModel.addListener(this)
    }

    // Hands the collected items to the fab screen and the drawer on the main thread
    private val pendingFlush = Runnable {
        // Both receivers get the same list before it is cleared, so neither may keep it. Requires
        // initialize() to have run, since both screens are lateinit.
        getFabScreen().onAppsAdded(pendingItems)
        getDragHelper().onAppsAdded(pendingItems)
        pendingItems.clear()
    }

    /**
     * Returns true if is draggable
     */
    fun isDraggable(item: ScrollItemListener): Boolean {
        // Only FlingPage rows can ever be dragged.
        return item is FlingPage && item.isDraggable()
    }

    /**
     * Attaches view to current screen
     */
    fun attachView(view: View) {
        currentScreen.attachView(view)
    }

    /**
     * Returns drag helper
     */
    fun getDragHelper() = dragHelper

    /**
     * Returns fab screen
     */
    fun getFabScreen() = fabScreen

    /**
     * Returns if given screen is the current one
     */
    fun isCurrentScreen(screen: ScreenCallback)
            = currentScreen == screen

    /**
     * Returns current screen
     */
    fun getCurrentScreen() = currentScreen

    /**
     * Gets home adapter
     */
    fun getAdapter() = adapter

    /**
     * Returns touch callback
     */
    fun getTouchCallback(): ItemTouchHelper.Callback = touchCallback

    /**
     * Returns listeners
     */
    fun getListeners(): ChangedKeyTracker<PluginActivity> = listeners

    override fun onNotificationsUpdated(update: DotsController.Update) {
    }

    /**
     * Shows options
     */
    fun showOptions() {
        OptionsDialog.show(launcher)
    }

    /**
     * Adds view to current screen
     */
    fun addView(view: View) {
        currentScreen.addView(view)
    }

    /**
     * Checks if view is in screen
     */
    fun isViewInScreen(view: View): Boolean {
        return currentScreen.containsView(view)
    }

    /**
     * Passes back press to current screen
     */
    fun onBackPressed(): Boolean {
        return currentScreen.onBackPressed()
    }

    /**
     * Initialize home controller
     */
    fun initialize() {
        // Must run before any screen call, since currentScreen, fabScreen and dragHelper are
        // lateinit. DragHelper needs fabScreen, so that order is fixed.
        currentScreen = EmptyScreen(launcher)
        fabScreen = FabScreen(launcher, adapter)
        dragHelper = DragHelper(launcher, fabScreen)
        // Callbacks are registered only after the screens exist, so a tick or update never finds
        // them uninitialized.
        launcher.scrollActions.addCallback(this)
        launcher.notificationManager.addListener(this)
    }

    fun onHostPaused() {
    }

    override fun onHostDestroyed() {
    }

    /**
     * Reloads model when items change
     */
    override fun onItemsChanged(added: List<ScreenItem>, removed: List<ScreenItem>, updated: List<ScreenItem>) {
        refresh()
    }

    /**
     * Notification dots requested a tick
     */
    override fun onTick(time: Long) {
        updateDotItems(time)
    }

    /**
     * Adds pending item
     */
    override fun setNeedsRefresh(info: PackageUserKey, add: Boolean) {
        // Removals are ignored here; only added keys are collected for the fab screen and the
        // drawer.
        if (!add) {
            return
        }
        // One flush is posted per batch: it is posted only while the list is empty, so later keys
        // join the same batch until the flush runs and clears the list.
        if (pendingItems.isEmpty()) {
            handler.post(pendingFlush)
        }
        pendingItems.add(info)
    }

    /**
     * Handles tap for requested types
     */
    fun handleItemTap(source: View) {
        // Only the first row of either type, in adapter order, is opened. With none, the tap does
        // nothing.
        for (item in adapter.getItems()) {
            when (item) {
                is InfoHsiInterface -> {
                    item.getInfo().open(launcher, source, item, null)
                    return
                }
                is SearchSuggestionItem -> {
                    item.onClick(source)
                    return
                }
            }
        }
    }

    /**
     * Refreshes all adapter items
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Shows home screen
     */
    fun showHome(): Boolean {
        return switchScreen(homeScreen, false)
    }

    /**
     * Lazy, so the home page is built only on first use. builtHomeScreen() checks it without
     * building it.
     */
    private val homeScreenLazy = lazy { HomeScreen(launcher, adapter) }

    /** The home page; built when first shown, its rows then follow the host's items ([LauncherHost.homeItems]). */
    val homeScreen: HomeScreen by homeScreenLazy

    /** The home page, as the widget's resize handles rebuild its clock card and scroll to its widget. */
    val settings: HomeScreen get() = homeScreen

    /** The type of the screen the home list shows. */
    val screenType: ScreenType get() = getScreenState()

    /** The home list, as the resize handles scroll it to the top. */
    val title: RecyclerView? get() = scrollable

    /** The home page once it is built, else null. */
    fun builtHomeScreen(): HomeScreen? = if (homeScreenLazy.isInitialized()) homeScreen else null

    /** The home list, while the home activity shows it. */
    val scrollable: RecyclerView?
        get() = launcher.activity?.findViewById(R.id.page_recycler)

    /** The list takes drags and swipes of the current screen's rows while [enabled]. */
    fun setEnabled(enabled: Boolean) {
        // Dragging is allowed only when both requested and the current screen is sortable.
        setDragEnabled(enabled && currentScreen.isSortable)
    }

    /** Shows the current screen's rows anew, with their scrollbar sections. */
    fun reload() {
        currentScreen.updateHsiListAndScrollbar()
    }

    /** [screen]'s own state (its floating button icon) changed: it is shown again when current. */
    fun notifyItemChanged(screen: ScreenCallback) {
        if (isCurrentScreen(screen)) launcher.scrollbarListener.setImage(screen.fabHsi)
    }

    /**
     * Shows fab screen
     */
    fun showFab(): Boolean {
        return switchScreen(fabScreen, false)
    }

    /**
     * Force shows fab screen
     */
    fun forceShowFab(): Boolean {
        return switchScreen(fabScreen, true)
    }

    /**
     * Show drag helper (set for drawer)
     */
    fun showDrag(): Boolean {
        return switchScreen(dragHelper, false)
    }

    /**
     * Switches screen if type doesn't match and not locked, or forced
     */
    fun switchScreen(screen: ScreenCallback, forced: Boolean = false): Boolean {
        if (!forced) {
            // Screens are compared by type, not instance: a new screen of the current type is not
            // shown unless forced, and a lock blocks all unforced switches.
            if (locked || currentScreen.getType() == screen.getType()) {
                return false
            }
        }
        setCurrentScreen(screen)
        return true
    }

    /**
     * Sets homeScreen lock
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun showFabMenu(): Boolean {
        // A new search screen is built on each call, even when the switch is refused.
        return switchScreen(SearchScreen(launcher, fabScreen), false)
    }

    fun removeItemsFor(info: PersistableItem) {
        val pl = info.getInfo()
        val items = adapter.getItems()
        val size = items.size
        for (i in 0 until size) {
            val item = items[i] as? PersistableItem ?: continue
            if (item.getInfo() == pl) {
                item.invalidate()
                // Payload 1 asks for a partial rebind of the invalidated row. Rows are matched by
                // equality of their info.
                adapter.notifyItemChanged(i, 1)
            }
        }
    }

    fun moveItems(from: Int, to: Int) {
        adapter.notifyItemMoved(from, to)
    }

    fun onKeyChanged(key: String) {
        // Any other key throws SwitchCaseException.
        val current = when (key) {
            "dralalio.launcher.key.FAB_TAP_ACTION" -> fabScreen.getTapAction()
            "dralalio.launcher.key.FAB_SWIPE_ACTION" -> fabScreen.getSwipeAction()
            else -> throw SwitchCaseException(key)
        }
        // the picker is of the FAB's type: it replaces the FAB screen whose action rows open it (unless home is locked)
        switchScreen(FabActionSetting(launcher, key, current), !locked)
    }

    fun getScreenState(): ScreenType = currentScreen.getType()

    /**
     * Moves position of item in adapter
     */
    fun moveItem(from: Int, to: Int) {
        // The row is rebound at its old position before the move is announced.
        adapter.notifyItemChanged(from)
        adapter.notifyItemMoved(from, to)
    }

    /**
     * Removes position from adapter
     */
    fun removeItem(adapterPosition: Int) {
        adapter.notifyItemChanged(adapterPosition)
    }

    /**
     * Update position range in adapter
     */
    fun notifyRangeChanged(from: Int, to: Int) {
        adapter.notifyItemRangeChanged(from, to)
    }

    /**
     * Notify all home screen items
     */
    fun notifyScreenItems() {
        // Covers positions 0 up to the current screen's item count.
        adapter.notifyItemRangeChanged(0, currentScreen.getItems().size)
    }

    /**
     * Returns if is moveable (over pinnable divider)
     */
    fun canMoveItem(from: Int, to: Int): Boolean {
        // Moving a row onto its own position is never a move.
        if (from == to) {
            return false
        }
        // `to` must be a valid adapter index. The row at the target position must itself be
        // draggable before the screen is asked.
        val item: ScrollItemListener = adapter.getItems()[to]
        if (!launcher.homeController.isDraggable(item)) {
            return false
        }
        return currentScreen.canMove(from, to)
    }

    /** The user pressed the search key of the keyboard in the search bar: the search opens its first result. */
    fun submitQuery(field: EditText) {
        if (currentScreen.getType() == ScreenType.SEARCH) {
            handleItemTap(field)
        }
    }

    /** Scrolls the home list to the row of [item], if the current screen shows one. */
    fun scrollToItem(item: ScreenItem) {
        val position = adapter.indexOfItem(item)
        if (position >= 0) {
            (launcher.activity as? HomeActivity)?.getScrollController()?.scrollToPosition(position)
        }
    }

    /** Allows or stops dragging and swiping the list's rows. */
    fun setDragEnabled(enabled: Boolean) {
        touchCallback.enabled = enabled
    }

    /** The home screen's rows show no labels under their icons (pref HIDE_DESKTOP_LABELS). */
    var hideDesktopLabels: Boolean = launcher.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        private set

    /** Hides or shows the labels of the home screen's rows and binds them again. */
    fun setHideDesktopLabels(hide: Boolean) {
        hideDesktopLabels = hide
        // the home page reads the stored setting, which the settings row writes once its click is handled
        handler.post { builtHomeScreen()?.updateHideDesktopLabels(true) }
        // Only the home screen's rows are rebound at once.
        if (currentScreen.getType() == ScreenType.HOME) {
            notifyScreenItems()
        }
    }

    /** Opens the picker of the apps hidden from the lists. */
    fun showHiddenApps(): Boolean = switchScreen(SuggestionProvider(launcher))

    /** Shows [screen] on the home list (a settings page opened from the launcher settings). */
    fun openPage(screen: ScreenCallback): Boolean = switchScreen(screen)

    /** The current screen lets [item] be swiped away. */
    fun canSwipe(item: ScrollItemListener): Boolean = currentScreen.canSwipe(item)

    /** A drag of rows ended: the current screen keeps their order. */
    fun onDragFinished() {
        currentScreen.onDragFinished(adapter.getItems())
    }

    /**
     * Sets items in adapter
     */
    fun setItems(pages: List<ScrollItemListener>, notify: Boolean) {
        adapter.submitItems(pages, notify)
    }

    /**
     * Updates notification dot items
     */
    private fun updateDotItems(now: Long) {
        // The index counts every row, not only dot rows, so it stays equal to the adapter
        // position.
        var index = 0
        for (item in adapter.getItems()) {
            if (item is NotificationActionItem) {
                if (item.controller.isTimeAbove(now)) {
                    // Payload 3 rebinds only the dot of rows whose time is above `now`.
                    adapter.notifyItemChanged(index, 3)
                }
            }
            index++
        }
    }

    /**
     * Sets current screen
     */
    private fun setCurrentScreen(screen: ScreenCallback) {
        // Switching screens from inside the outgoing screen's onPause/onHide/onDeactivate or the
        // incoming screen's onResume throws.
        if (transitioning) {
            throw IllegalArgumentException("Updated screen during screen transition")
        }
        transitioning = true
        currentScreen.onPause()
        currentScreen.onHide()
        // onDeactivate runs only for a screen that reports itself active. onPause and onHide
        // always run.
        if (currentScreen.isActive()) {
            currentScreen.onDeactivate()
        }
        currentScreen = screen
        launcher.scrollbarListener.setImage(screen.fabHsi)
        // The soft keyboard is closed on every switch, including forced ones.
        launcher.activity?.let { it.getInputMethodManager().hideSoftInputFromWindow(it.window.decorView.windowToken, 0) }
        if (screen.isActive()) {
            screen.onResume()
        }
        // The flag is cleared before onAttached and onShow, so those callbacks may switch screens
        // again.
        transitioning = false
        currentScreen.onAttached()
        currentScreen.onShow()
    }
}
