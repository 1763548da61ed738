package dralalio.launcher.notification

import dralalio.launcher.core.LauncherHost

/**
 * What the notification history dump ([OpenDumpHistoryCoroutine]) lists: the notifications the listener holds now
 * (nothing keeps older ones: [LogNotificationsCoroutine] logs nothing), oldest first, and the labels of their apps.
 * A record is keyed like an app of the item model: [Record.key] the package, [Record.id] the user's serial number.
 */
internal class NotificationHistory(private val host: LauncherHost) {

    class Record(val key: String, val id: Int, val timestamp: Long, val message: CharSequence?)

    class Label(val subtitle: CharSequence)

    fun getRecords(): List<Record> =
        NotificationListener.getInstance()?.getTracker()?.runningFlag.orEmpty()
            .flatMap { it.items }
            .sortedBy { it.getNotificationPostTime() }
            .map {
                val sbn = it.statusBarNotification
                Record(sbn.packageName, host.userManager.getSerialNumberForUser(sbn.user).toInt(),
                    it.getNotificationPostTime(), it.styleInfo.subtitle)
            }

    /** The labels of the installed apps of package [key] for the user with serial number [id]. */
    fun queryByKey(key: String, id: Int): List<Label> =
        host.itemModel.getItems()
            .filter {
                it.userHandle.packageName == key &&
                    host.userManager.getSerialNumberForUser(it.userHandle.userHandle).toInt() == id
            }
            .map { Label(it.title) }
}
