package dralalio.launcher.notification

/**
 * The active notifications seen by [NotificationListener], grouped by app.
 */
class NotificationTracker {

    /** Told when the notifications of an app changed, so that its dot and rows are redrawn. */
    interface TrackerListener {
        fun setNeedsRefresh(appInfo: PackageUserKey, needsRefresh: Boolean)
    }

    private val entries = LinkedHashMap<PackageUserKey, NotifEntry>()
    private var listener: TrackerListener? = null

    /** All tracked entries. */
    val runningFlag: Collection<NotifEntry> get() = entries.values

    fun setListener(listener: TrackerListener?) {
        this.listener = listener
    }

    /** The apps that have active notifications. */
    fun getActive(): List<PackageUserKey> = entries.keys.toList()

    /** The notifications of [appInfo], or null when it has none. */
    fun findNotif(appInfo: PackageUserKey): NotifEntry? = entries[appInfo]

    fun getRanking(appInfo: PackageUserKey): NotifEntry? = findNotif(appInfo)

    /** Adds or updates [item]. */
    fun trackItem(item: NotificationItem) {
        val key = item.appInfo
        val entry = entries.getOrPut(key.copy()) { NotifEntry(key.copy()) }
        if (entry.put(item)) {
            listener?.setNeedsRefresh(key, true)
        }
    }

    /** Forgets [item] (it was removed). */
    fun logDot(item: NotificationItem) {
        val key = item.appInfo
        val entry = entries[key] ?: return
        if (entry.remove(item)) {
            if (entry.isEmpty()) entries.remove(key)
            listener?.setNeedsRefresh(key, true)
        }
    }

    /** Forgets every notification; the apps that had some are refreshed. */
    fun clear() {
        val keys = entries.keys.toList()
        entries.clear()
        keys.forEach { listener?.setNeedsRefresh(it, true) }
    }
}
