package app.purchase

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.SectionBuilder
import dralalio.launcher.util.MenuUtil
import kotlinx.coroutines.CoroutineScope

/**
 * A screen of the home list: the rows it shows, the search bar state above them and the views it owns.
 * The home controller makes one screen current at a time; [callback] is the screen that back leads to.
 */
abstract class ScreenCallback(
    protected val launcher: LauncherHost,
    private val type: ScreenType,
    args: Array<Int>,
    private val callback: ScreenCallback?
) : DensityUtil.Listener {
    val context: Context
        get() = launcher.context

    /** The home list this screen shows on. */
    protected val pager = ScreenPager(launcher)

    /** The host, as the home page calls it. */
    val host: LauncherHost
        get() = launcher

    /** Work of this screen (row building) runs in the host's scope. */
    val scope: CoroutineScope
        get() = launcher

    /**
     * The rows of this screen. The list goes to the home list as it is, so a screen that changes it in place (the
     * home page) tells the adapter of each change itself, while it is the current one ([isMediaAllowed]).
     */
    protected var hsiList: MutableList<HomeHsi> = ArrayList()
    private val views = ArrayList<View>()

    fun getType(): ScreenType = type

    open fun getItems(): Array<ScrollItemListener> = hsiList.toTypedArray()

    /** The host's home UI is in the foreground, so the screen may run. */
    fun isActive(): Boolean = launcher.isActivityResumed

    /** The screen is the current one, so its rows are on the list and must be kept up to date. */
    open fun shouldUpdate(): Boolean = launcher.homeController.isCurrentScreen(this)

    /** The screen's rows are on the home list, so changes of [hsiList] must reach the adapter. */
    fun isMediaAllowed(): Boolean = shouldUpdate()

    /** What the search bar shows over this screen; null hides it. */
    open fun createHeader(): HeaderState? = null

    /** The scrollbar's section entries of the current rows (empty: the scrollbar shows none). */
    var sections: List<SectionBuilder.SectionEntry> = emptyList()
        protected set

    /** Rows of this screen may be reordered by the user. */
    open val isSortable: Boolean
        get() = true

    /** This screen may show the media player card. */
    open val mediaPlayerAllowed: Boolean
        get() = false

    /** The icon of the floating button over this screen; null keeps the button's own. */
    open var fabHsi: ImageSource? = null

    /** The screen's parts are built (the end of a subclass's construction). */
    open fun onInit() {}

    /** The screen is shown on the home list ([HomeController] made it the current one): it follows the metrics. */
    open fun onShow() {
        launcher.densityUtil.addListener(this)
    }

    /** The screen left the home list. */
    open fun onHide() {
        launcher.densityUtil.removeListener(this)
    }

    /** The screen goes for good: it stops following the host. */
    open fun onDestroy() {}

    /** [before] was added to the group of the home items at [position]. */
    open fun onItemAdded(position: Int, before: ItemInfo) {}

    /** The group of the home items at [position] changed. */
    open fun onItemsUpdated(position: Int, added: List<ItemInfo>, removed: List<ItemInfo>, updated: Collection<ItemInfo>, updatedClockSources: Collection<ItemInfo>) {}

    /** [newItem] of the group at [position] changed. */
    open fun onItemChanged(position: Int, newItem: ItemInfo) {}

    /** The home screen's metrics changed. */
    override fun onDensityChanged(s: DensityUtil) {}

    /** The user asks to show the rows anew; true when the screen did. */
    open fun onRefreshRequested(): Boolean = false

    /** The user asks to bring the screen's main card into view. */
    open fun onScrollRequested() {}

    /** The at-a-glance info changed: the screen brings its card into view ([onScrollRequested]). */
    fun onInfoChanged() = onScrollRequested()

    /** Apps and items were installed or removed. */
    open fun onDataChanged(installedApps: List<ItemInfo>, installedItems: List<ItemInfo>, removedItems: List<ItemInfo>) {}

    /** The floating button [v] over this screen was long pressed. */
    open fun onMenuClick(v: View) = MenuUtil.showHsiMenu(context)

    /** The floating button [v] over this screen was tapped. */
    open fun onRemoveClick(v: View) = MenuUtil.showAppMenu(context)

    /** The floating button [v] over this screen was swiped up; true when handled. */
    open fun onLongClick(v: View): Boolean = MenuUtil.showSwipeMenu(context)

    /** The search bar may be opened over this screen. */
    open fun isSearchAvailable(): Boolean = false

    /** The search's current app changed to [newInfo]. */
    open fun onSearchChanged(newInfo: AppInfo?, dismissKeyboard: Boolean) {}

    /**
     * The scrollbar shows the drawer's sections ([dralalio.launcher.scrollbar.InsetsListener.setPendingItems]) rather
     * than this screen's own, and a section opens the drawer there: while the rows are being built, and on the home
     * page, which lists the favorites only.
     */
    open val isLoading: Boolean
        get() = false

    /** Replaces the rows; [onUpdateFinished] shows them. */
    protected fun updateList(list: List<ScrollItemListener>) {
        hsiList = list.toMutableList()
    }

    /** Replaces the rows with those of [builder] (with their section headers) and takes its section entries. */
    protected fun updateList(builder: SectionBuilder) {
        hsiList = builder.items.toMutableList()
        sections = builder.sections
    }

    /** Builds the rows anew and shows them; true when that is done on return. */
    open fun updateHsiListAndScrollbar(): Boolean {
        onUpdateFinished()
        return true
    }

    /** Shows the current rows when this is the current screen. */
    protected open fun onUpdateFinished() {
        if (shouldUpdate()) {
            launcher.homeController.setItems(hsiList, false)
            launcher.scrollbarPresenter.onPageUpdated(this)
        }
    }

    /** The screen became the current one: its rows replace the list and its header the search bar state. */
    open fun onAttached() {
        launcher.header.setState(createHeader())
        launcher.homeController.setItems(hsiList, true)
        launcher.scrollbarPresenter.onPageUpdated(this)
    }

    /** The user tapped the search bar over this screen while its header is not editable; [view] is the search field. */
    open fun onViewCreated(view: View) {}

    open fun onResume() {}

    open fun onPause() {}

    /** The screen stopped being current while the home UI ran: its views go away. */
    open fun onDeactivate() {
        views.forEach { it.visibility = View.GONE }
    }

    /** Registers a view this screen owns. */
    fun addView(view: View) {
        if (!views.contains(view)) views.add(view)
    }

    /** Registers a view this screen owns and shows it. */
    fun attachView(view: View) {
        addView(view)
        view.visibility = View.VISIBLE
    }

    fun containsView(view: View): Boolean = views.contains(view)

    /** Rows [from] and [to] may swap; screens with a fixed order keep false. */
    open fun canMove(from: Int, to: Int): Boolean = false

    /** [row] may be swiped away; screens whose rows can't be dismissed keep false. */
    open fun canSwipe(row: ScrollItemListener): Boolean = false

    /** A drag of the list's rows ended with [rows] in their new order; screens that allow moves store it. */
    open fun onDragFinished(rows: List<ScrollItemListener>) {}

    /** Back goes to [callback]; true when handled. */
    open fun onBackPressed(): Boolean {
        val previous = callback ?: return false
        return launcher.homeController.switchScreen(previous, true)
    }
}
