package dralalio.launcher.notification

/**
 * The active notifications of one app, in display order (see [NotificationItem.compareTitles]).
 */
class NotifEntry(val key: PackageUserKey) {
    private val tracked = ArrayList<NotificationItem>()

    /** The notifications, in display order. */
    val items: List<NotificationItem> get() = tracked

    /** The notification that stands for the app (the first in display order), or null when there is none. */
    val controller: NotificationItem? get() = tracked.firstOrNull()

    fun getControllers(): List<NotificationItem> = items

    /** Adds [item], or replaces the tracked one with the same key. Returns true when the entry changed. */
    fun put(item: NotificationItem): Boolean {
        val index = tracked.indexOfFirst { it.sameKeyAs(item) }
        if (index >= 0) {
            if (tracked[index].isSameContentAs(item) && tracked[index].actions == item.actions) return false
            tracked.removeAt(index)
        }
        var insertAt = tracked.size
        for (i in tracked.indices) {
            if (item.compareTitles(tracked[i])) {
                insertAt = i
                break
            }
        }
        tracked.add(insertAt, item)
        return true
    }

    /** Removes the notification with the key of [item]. Returns true when it was tracked. */
    fun remove(item: NotificationItem): Boolean = tracked.removeAll { it.sameKeyAs(item) }

    /** Re-sorts the items, e.g. after a ranking update. */
    fun refresh() {
        val copy = ArrayList(tracked)
        tracked.clear()
        copy.forEach { put(it) }
    }

    fun isEmpty(): Boolean = tracked.isEmpty()
}
