/*
 * Holds the ordered item list of one feed and keeps an atomic snapshot in step with it. Each
 * change follows the same path: work out the change against the current list, persist the items
 * involved, swap in a new list through setItems, and tell those feedManager listeners that support
 * this feedId (only when feedType is 0). The change is then written to the database through save.
 * Items that addItems gains, or that replace gains when feedType is 0, are removed from any linked
 * feeds. Equality and hashing use feedId alone.
 */
package app.purchase

import dralalio.launcher.core.Launcher
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class AccountSession(
	feedManager: FeedManager,
	launcher: Launcher,
	feedId: Int,
	feedType: Int,
	items: List<ScreenItem> = CollectionUtils.emptyList<ScreenItem>()
): BaseFeed(feedManager, launcher, feedId, feedType), Iterable<ScreenItem>, EmptyMarker2 {

	var items = items
		private set

	private var linkedFeeds: List<AccountSession>? = null
	/**
	 * setItems updates this together with items, so getSnapshot returns the most recently assigned
	 * list.
	 */
	private val snapshot = AtomicReference(items)

	init {
		if (feedType == 0) {
			feedManager.registerSlot(this)
		}
	}

	override fun addItems(newItems: List<ScreenItem>) {
		val existing = items
		// Only items not already present count, e.g. existing [a, b] and new [b, c] give added
		// [c].
		val delta = newItems.filter { it !in existing }
		val added = CollectionUtils.copyOf(delta)
		// With nothing new, nothing is persisted, notified or saved.
		if (added.isEmpty()) {
			return
		}

		added.forEach { it.persist() }

		val updatedItems = CollectionUtils.plus(existing, added)
		setItems(updatedItems)

		if (feedType == 0) {
			added.forEach { item ->
				feedManager.listeners
					.filter { it.supports(feedId) }
					.forEach { it.onItemAdded(feedId, item) }
			}
		}

		notifyLinked(added)
		save()
	}

	/**
	 * Swaps the list without persisting, notifying, unlinking or saving.
	 */
	fun assignItems(newItems: List<ScreenItem>) {
		setItems(newItems)
	}

	/**
	 * Still persists the removed items and saves; only the listener events are skipped.
	 */
	open fun removeItemsQuietly(targets: List<ScreenItem>) {
		removeItems(targets, notify = false)
	}

	override fun onItemsRemoved(targets: List<ScreenItem>) {
		removeItems(targets, notify = true)
	}

	override fun replace(updatedItems: List<ScreenItem>) {
		val previous = items

		val next = CollectionUtils.copyOf(updatedItems)
		next.forEach { it.persist() }

		setItems(next)

		if (feedType == 0) {
			// For example, previous [a, b] and next [b, c] give added [c] and removed [a].
			val added = next.filter { it !in previous }
			val removed = previous.filter { it !in next }
			feedManager.listeners
				.filter { it.supports(feedId) }
				.forEach { it.onItemsChanged(feedId, previous, updatedItems, added, removed) }
			notifyLinked(added)
		}

		save()
	}

	fun containsItem(item: ScreenItem): Boolean {
		return CollectionUtils.contains(items, item)
	}

	override fun hasItems(): Boolean {
		return items.isNotEmpty()
	}

	override fun iterator(): Iterator<ScreenItem> = items.iterator()

	/**
	 * Two sessions with the same feedId are equal whatever their items, and hashCode matches this.
	 */
	override fun equals(other: Any?): Boolean {
		return other is AccountSession && other.feedId == feedId
	}

	override fun hashCode(): Int = feedId

	fun indexOf(targetItem: ScreenItem): Int = items.indexOf(targetItem)

	fun getSnapshot(): List<ScreenItem> {
		return snapshot.get().orEmpty()
	}

	fun setLinkedFeeds(keys: List<AccountSession>) {
		linkedFeeds = keys
	}

	// Items that this feed gains are taken out of the linked feeds.
	private fun notifyLinked(removed: List<ScreenItem>) {
		linkedFeeds?.forEach { it.onItemsRemoved(removed) }
	}

	private fun save() {
		// Subclasses can override shouldSave to skip the database write.
		if (!shouldSave()) return
		// The list is captured before launching, so the write stores the list as it was at this
		// call.
		val updatedList = items
		launcher.launch(Dispatchers.IO) {
			try {
				val snapshot = CollectionUtils.copyOf(updatedList)
				require(snapshot.size == updatedList.size)
				launcher.database.feedDao()
					.upsertItems(feedId, feedType, updatedList)
			} catch (exception: Exception) {
				ErrorReporter.report(exception)
			}
		}
	}

	private fun setItems(value: List<ScreenItem>) {
		items = value
		snapshot.set(value)
	}

	private fun removeItems(
		targets: List<ScreenItem>,
		notify: Boolean
	) {
		val current = items
		if (current.isEmpty()) {
			return
		}

		val removed = ArrayList<ScreenItem>()
		// Walking current rather than targets keeps the feed's order and skips targets that are
		// not in the feed.
		current.forEach { item ->
			if (item in targets) {
				removed += item
			}
		}

		if (removed.isEmpty()) {
			return
		}

		removed.forEach { item -> item.persist() }

		val updatedItems = current.filterNot { it in removed }
		setItems(updatedItems)

		if (notify && feedType == 0) {
			removed.forEach { item ->
				feedManager.listeners
					.filter { it.supports(feedId) }
					.forEach { it.onItemRemoved(feedId, item) }
			}
		}

		save()
	}

	/**
	 * Produces the readable name that toString puts before the items.
	 */
	private fun describe(): String {
		return when (feedType) {
			0 ->
				when (feedId) {
					1 -> "Media"
					2 -> "Imported"
					4 -> "Favorites"
					5 -> "Home widget"
					6 -> "Most used"
					7 -> "Most used blacklist"
					9 -> "Blacklist"
					else -> "DefaultFeed($feedId)"
				}
			else ->
				when (feedType) {
					1 -> "ActionFeed($feedId)"
					2 -> "ContextualFeed($feedId)"
					else -> "Feed($feedType|$feedId)"
				}
		}
	}

	override fun toString(): String {
		return "${describe()}: $items"
	}

	open fun shouldSave(): Boolean {
		return true
	}
}
