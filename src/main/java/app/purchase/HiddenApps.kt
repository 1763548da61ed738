package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The apps the user hid from the home lists (the host's `blacklist`), kept in the Feed table as the default feed 9
 * ("Blacklist") and held here by their item ids, so that none is lost while the item model is not loaded yet. The
 * lists leave them out; the search shows them last, marked hidden.
 */
class HiddenApps(private val host: LauncherHost) {

    /** The hidden items that still exist. */
    val items: List<ScreenItem>
        get() = ids().mapNotNull { host.itemModel.makeItem(ItemInfoId.fromPacked(it)) }

    /** Opens the hidden apps' screen on home, where the user picks the apps to hide. */
    fun show(): Boolean = host.homeController.showHiddenApps()

    fun contains(item: ScreenItem): Boolean = item.itemInfoId.packedValue in ids()

    /** Hides exactly [items]. */
    fun replaceAll(items: List<ScreenItem>) {
        stored = items.map { it.itemInfoId.packedValue }.toSet()
        runBlocking(Dispatchers.IO) { host.database.feedDao().upsertItems(FEED, 0, items) }
        // the lists leave the hidden apps out: they are built anew
        host.itemModel.resort()
    }

    /** Hides [item] too. */
    fun add(item: ScreenItem) = replaceAll(items.filter { it != item } + item)

    /** Shows [item] again. */
    fun remove(item: ScreenItem) = replaceAll(items.filter { it != item })

    @Volatile
    private var stored: Set<Int>? = null

    private fun ids(): Set<Int> = stored ?: load().also { stored = it }

    /** Reads the feed; ids an earlier version kept in the preferences move into it. */
    private fun load(): Set<Int> = runBlocking(Dispatchers.IO) {
        val feedDao = host.database.feedDao()
        val ids = feedDao.getFeedItems(FEED, 0).map { it.packedValue }
        val old = host.preferences.getString(KEY, null)?.split(',')?.mapNotNull { it.toIntOrNull() } ?: emptyList()
        val moved = old.filter { it !in ids }
        moved.forEachIndexed { i, id -> feedDao.insertFeed(FeedEntry(FEED, 0, ItemInfoId.fromPacked(id), ids.size + i)) }
        if (old.isNotEmpty()) host.preferences.edit().remove(KEY).apply()
        (ids + moved).toSet()
    }

    private companion object {
        const val FEED = 9
        const val KEY = "dralalio.launcher.key.HIDDEN_APPS"
    }
}
