package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.widget.CurrentDock
import dralalio.launcher.widget.WidgetDock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Told when the item of a single-item feed of the home page changed (the home widget, feed [HomeItems.WIDGET]). */
typealias FeedListener = SingletonFeed.FeedListener

/**
 * The home page's items by group (feed id): the favorites (feed 4, in their order; while a contextual profile is active,
 * the profile's items) in [APPS], the most-used apps that are not favorites in [clockGroup], and [current], the feed of
 * the home widget; hidden apps (feed 9) are in none. They follow the item model and the feeds the page names (favorites,
 * most used, hidden, "don't suggest"); the home page ([HomeController.homeScreen], once built) hears of each change of
 * a group.
 */
class HomeItems(private val host: LauncherHost) : ModelListener {

    /** The items of one group, in their order. */
    class Group {
        var items: List<ItemInfo> = emptyList()
            internal set
    }

    /** The groups by feed id; groups no feed fills stay empty. */
    val groups: List<Group> = List(GROUP_COUNT) { Group() }

    /** The most-used apps, which the home page shows as its own cards near the clock. */
    val clockGroup: Group
        get() = groups[CLOCK]

    /** The feed of the home widget: it follows the widget dock ([CurrentDock]) and stores its widget as feed 5. */
    val current = SingletonFeed(host.feedManager, host, WIDGET, 0)

    /** The feed of the home widget, as the resize handles read the widget ([SingletonFeed.getWidgetItem]). */
    val homeWidget: SingletonFeed get() = current

    init {
        val dock = host.itemCollection.current
        dock.item?.let { current.setIfAbsent(listOf(it)) }
        dock.addListener(object : WidgetDock.FeedListener {
            override fun onReplaced(flags: Int, old: ItemInfo?, newValue: ItemInfo?) = current.replace(newValue)
        })
        host.itemModel.addListener(this)
        host.feedManager.listeners.add(object : FeedManager.FeedListener {
            override fun supports(feedId: Int) = feedId in arrayOf(APPS, CLOCK, ItemFeeds.BLACKLIST, ItemFeeds.MOST_USED_BLACKLIST)
            override fun onItemAdded(feedId: Int, item: ScreenItem) = reload()
            override fun onItemRemoved(feedId: Int, item: ScreenItem) = reload()
            override fun onItemsChanged(feedId: Int, previous: List<ScreenItem>, items: List<ScreenItem>, added: List<ScreenItem>, removed: List<ScreenItem>) = reload()
        })
        reload()
    }

    /** Reads the groups from the item model again (the model or the active profile changed). */
    fun reload() = onItemsChanged(emptyList(), emptyList(), emptyList())

    override fun onItemsChanged(added: List<ScreenItem>, updated: List<ScreenItem>, removed: List<ScreenItem>) {
        // a shortcut pinned to home joins the favorites, an unpinned one leaves them (apps keep their place while gone)
        removed.filter { it.dataId == 2 }.takeIf { it.isNotEmpty() }?.let { host.dataSource.favorites.removeItemsQuietly(it) }
        added.filter { it.dataId == 2 }.takeIf { it.isNotEmpty() }?.let { host.dataSource.favorites.addItems(it) }
        host.launch {
            val mostUsed = withContext(Dispatchers.IO) { host.mostUsedApps.buildSuggestions().apps }
            val sorted = host.itemModel.getSortedItems()
                .filter { !host.blacklist.contains(it) }
                .sortedWith(ScreenItem.comparatorFor(host))
            // An active contextual profile (Tasker/Locale) shows its own items, in its order; else the favorites.
            val profile = host.localePlugin.activeItems
            val apps = if (profile == null) sorted else profile.mapNotNull { id -> sorted.firstOrNull { it.itemInfoId == id } }
            val favorites = if (profile == null) host.dataSource.favorites.mapNotNull { item -> sorted.firstOrNull { it == item } } else null
            val home = host.homeController.builtHomeScreen()
            val oldMostUsed = clockGroup.items
            clockGroup.items = mostUsed.filter { it in apps && it !in favorites.orEmpty() }
            groups[APPS].items = favorites ?: (apps - clockGroup.items.toSet())
            host.scrollbarPresenter.setPendingItems(host.homeController.getDragHelper().sections())
            home ?: return@launch
            if (removed.isNotEmpty() || added.isNotEmpty())
                home.onDataChanged(added, added, removed)
            if (oldMostUsed != clockGroup.items)
                home.onItemsUpdated(CLOCK, clockGroup.items - oldMostUsed.toSet(), oldMostUsed - clockGroup.items.toSet(), updated, emptyList())
            home.onItemsUpdated(APPS, added, removed, updated, emptyList())
        }
    }

    companion object {
        /** The items of the home page's app cards: the favorites. */
        const val APPS = 4
        /** The home widget's feed. */
        const val WIDGET = 5
        /** The most-used apps. */
        const val CLOCK = 6
        /** Pinned shortcuts of their own group (no feed fills it yet). */
        const val SHORTCUTS = 1
        /** Search cards (no feed fills it yet). */
        const val SEARCH = 9
        private const val GROUP_COUNT = 10
    }
}
