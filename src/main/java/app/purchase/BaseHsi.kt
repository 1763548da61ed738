package app.purchase

import common.ForegroundState
import dralalio.launcher.core.LauncherHost

/**
 * A provider of home page cards ([HsiProvider]) that [HomeScreen] builds with itself and that follows the home UI
 * coming to the front ([onUpdateTick], with the time) and leaving it ([onPause]) once registered with the host's
 * foreground state. Its items are [getMediaItems], the card of each [createItemCard].
 */
abstract class BaseHsi(protected val launcher: LauncherHost, protected val homeScreen: HomeScreen) :
    HsiProvider, ForegroundState.Listener {

    /** The items this provider shows now, in their order. */
    abstract fun getMediaItems(): List<ScreenItem>

    /** The card of [item], or null when this provider shows no card for it now. */
    abstract fun createItemCard(item: ScreenItem): CardItem?

    /** The home UI came to the front at [deltaMs] ([android.os.SystemClock.uptimeMillis]). */
    abstract fun onUpdateTick(deltaMs: Long)

    override fun onResumeTick(resumedAt: Long) = onUpdateTick(resumedAt)

    override fun getItems(): List<ItemInfo> = getMediaItems()

    override fun createHsi(item: ItemInfo): HomeHsi? = createItemCard(item)

    // the feed drops removed items itself when the model changes
    override fun removeItems(items: List<ItemInfo>) {}

    // the cards are made from the feed as it is now
    override fun setFlags(position: Int) {}
}
