package dralalio.launcher.notification

import android.app.Notification
import android.content.pm.PackageManager

/**
 * The texts a notification row shows: title, subtitle, summary, the app label and the post time text.
 */
class StyleInfo(item: NotificationItem) {

    /** The post time of a notification and its text ("5 min ago"). */
    class TimeText(val time: Long, val text: CharSequence) {
        /** Whether the time is after [time] (newer than what was last shown). */
        fun isVisibleAt(time: Long): Boolean = this.time > time
    }

    private val extras = item.extras

    val title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        ?: extras.getCharSequence(Notification.EXTRA_TITLE)

    val subtitle: CharSequence = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
        ?: extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""

    val summary: CharSequence? = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)
        ?: extras.getCharSequence(Notification.EXTRA_SUB_TEXT)

    /** The label of the app that posted the notification. */
    val label: CharSequence? = try {
        val pm = item.getContext().packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(item.statusBarNotification.packageName, 0))
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The post time text, when the notification shows its time. */
    val text: TimeText? = item.postTimeValue.takeIf {
        it != 0L && extras.getBoolean(Notification.EXTRA_SHOW_WHEN, true)
    }?.let { TimeText(it, RelativeTimeFormatter(item.getContext(), it).text) }
}
