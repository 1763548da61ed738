package app.purchase

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** A card of the home page that a [BaseHsi] makes for one of its items. */
typealias CardItem = HomeInfoHsi

/** The card group of a provider's cards on the home page. */
typealias CardKind = ClockType

/** A feed of items the home page shows (the media apps: [ItemFeeds.mediaFeed]). */
typealias FeedData = AccountSession

/**
 * The card of a media app in the media-apps row ([MediaAppsHsi]): the app's card in group [kind] at [position] of
 * the row, on the row's background [backgroundRes].
 */
class MediaItemCard(host: LauncherHost, kind: CardKind, position: Int, @DrawableRes private val backgroundRes: Int, item: ScreenItem) :
    HomeInfoHsi(host, item, position, kind) {

    override fun onBindViewHolder(holder: HomeAdapter.BaseViewHolder, view: View) {
        super.onBindViewHolder(holder, view)
        if (view.getTag(R.id.card_background) == null)
            view.setTag(R.id.card_background, view.background ?: ColorDrawable(0))
        view.setBackgroundResource(backgroundRes)
    }
}

/** Puts back the row's own background where a [MediaItemCard] bound to this recycled view had set the row's. */
fun View.restoreCardBackground() {
    val own = getTag(R.id.card_background) as? Drawable ?: return
    setTag(R.id.card_background, null)
    background = own
}

/**
 * The launcher's apps as the media suggestion reads them ([snapshot]): each app with its category flags (0x10: an
 * audio app, see AppCategoryResolver) and its use priority.
 */
class AppShortcutStore(private val host: LauncherHost) {

    /** An app ([item]) with its category [flags] and [priority]. */
    class Entry(val item: AppShortcut) {
        val flags: Long
            get() = item.getLastUpdated()
        val priority: Int
            get() = item.currentPriority
    }

    /** The apps of the item model now. */
    fun snapshot(): List<Entry> = host.itemModel.getItems().map { Entry(it) }
}

/**
 * The app's category bits (AppCategoryResolver: 0x10 audio, 0x40 browser, 0x4000 calendar, ...), the App row's
 * `categories` column, as callers outside AppShortcut read its flags; AppShortcut's own `flags` are the row's state bits.
 */
val AppShortcut.flags: Long
    get() = getLastUpdated()

/** The category bits of the app (see [flags]), as the media page reads them. */
val AppShortcut.fileTag: Long
    get() = getLastUpdated()

/** Adds the suggested app of [entry] to the feed (and stores it). */
fun FeedData.addSuggestion(entry: AppShortcutStore.Entry) = add(entry.item)

/** Tells [hsi] when the media feed ([ItemFeeds.MEDIA]) changes. */
class MediaFeedListener(private val hsi: MediaAppsHsi) : FeedManager.FeedListener {
    override fun supports(feedId: Int) = feedId == ItemFeeds.MEDIA

    override fun onItemAdded(feedId: Int, item: ScreenItem) = hsi.onMediaItemsChanged()

    override fun onItemRemoved(feedId: Int, item: ScreenItem) = hsi.onMediaItemsChanged()

    override fun onItemsChanged(feedId: Int, previous: List<ScreenItem>, items: List<ScreenItem>, added: List<ScreenItem>, removed: List<ScreenItem>) =
        hsi.onMediaItemsChanged()
}
