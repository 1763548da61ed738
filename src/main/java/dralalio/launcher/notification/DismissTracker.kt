package dralalio.launcher.notification

/**
 * Remembers the notifications that were dismissed in the launcher ([NotificationItem.dismiss]) so that the same
 * posting, sent again by the system before it is really removed, does not bring their dot back. A new posting (a
 * different post time) shows again.
 */
class DismissTracker(private val service: NotificationListener) {
    private val dismissed = HashMap<String, Long>()

    /** Whether [item] is a posting that was already dismissed. */
    fun matches(item: NotificationItem): Boolean {
        val key = item.getKey()
        service.getTracker().findNotif(item.appInfo)?.items
            ?.firstOrNull { it.sameKeyAs(item) && it.isDismissed() }
            ?.let { dismissed[key] = it.getNotificationPostTime() }
        val postTime = dismissed[key] ?: return false
        if (postTime != item.getNotificationPostTime()) {
            dismissed.remove(key)
            return false
        }
        return true
    }

    fun clear() {
        dismissed.clear()
    }
}
