/*
 * Builds a plain-text dump of the active notifications held by a NotificationListener, along with
 * device and OS details. The report is assembled once, during construction, and stored in report,
 * so later notification changes never show up in it. buildReport writes the header and the count,
 * then passes each StatusBarNotification to appendNotification. Both write into the same
 * StringBuilder, so entries appear in array order.
 */
package dralalio.launcher.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags
import java.util.Objects

class NotificationDebugReport(
    private val context: Context,
    private val listener: NotificationListener,
) {
    /**
     * One Ranking is shared by every notification and passed to listener.isVisibleInRanking; its
     * fields are read only after that call returns true for the current entry.
     */
    private val ranking = NotificationListenerService.Ranking()
    /**
     * Must stay below ranking: initializers run in declaration order, and buildReport already uses
     * ranking.
     */
    val report = buildReport()

    /**
     * The Ranking getters are guarded by FeatureFlags rather than by SDK_INT checks that lint can
     * see, so NewApi warnings are suppressed.
     */
    @SuppressLint("NewApi")
    private fun appendNotification(sbn: StatusBarNotification?, report: StringBuilder) {
        // A null entry or notification adds no text at all, while null extras add one line without
        // the package name.
        if (sbn == null) return
        val n = sbn.notification ?: return
        val extras = n.extras
        if (extras == null) {
            report.append("extras are null\n")
            return
        }

        report.append(sbn.packageName)
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)
        if (!TextUtils.isEmpty(title)) report.append(" - ").append(title)
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)
        if (!TextUtils.isEmpty(text)) report.append(" - ").append(text)
        report.append('\n')

        report.append("prio: ").append(n.priority).append("\n")
        // For example, priority -1 (PRIORITY_LOW) or -2 (PRIORITY_MIN) prints true, and 0
        // (PRIORITY_DEFAULT) prints false.
        report.append("has low priority: ")
            .append(n.priority == Notification.PRIORITY_LOW || n.priority == Notification.PRIORITY_MIN)
            .append('\n')
        report.append("cat: ").append(n.category).append('\n')
        // Printed whenever text is non-null, so an empty text still gives a "text: " line although
        // the header above omitted it.
        if (text != null) report.append("text: ").append(text).append('\n')

        // Objects.toString turns null values into "null" instead of failing.
        val keys = extras.keySet()
        for (key in keys) {
            report.append(key).append(": ").append(Objects.toString(extras.get(key))).append('\n')
        }

        // Each set bit gets its own line; flags 34 (FLAG_ONGOING_EVENT 2 plus FLAG_NO_CLEAR 32)
        // print ongoing_event and then no_clear.
        val flags = n.flags
        if (flags and Notification.FLAG_SHOW_LIGHTS != 0) {
            report.append("show_lights").append('\n')
        }
        if (flags and Notification.FLAG_ONGOING_EVENT != 0) {
            report.append("ongoing_event").append('\n')
        }
        if (flags and Notification.FLAG_INSISTENT != 0) {
            report.append("insistent").append('\n')
        }
        if (flags and Notification.FLAG_ONLY_ALERT_ONCE != 0) {
            report.append("only_alert_once").append('\n')
        }
        if (flags and Notification.FLAG_AUTO_CANCEL != 0) {
            report.append("auto_cancel").append('\n')
        }
        if (flags and Notification.FLAG_NO_CLEAR != 0) {
            report.append("no_clear").append('\n')
        }
        if (flags and Notification.FLAG_FOREGROUND_SERVICE != 0) {
            report.append("foreground_service").append('\n')
        }
        if (flags and Notification.FLAG_HIGH_PRIORITY != 0) {
            report.append("high_priority").append('\n')
        }
        if (flags and Notification.FLAG_LOCAL_ONLY != 0) {
            report.append("local_only").append('\n')
        }
        if (flags and Notification.FLAG_GROUP_SUMMARY != 0) {
            report.append("group_summary").append('\n')
        }

        if (FeatureFlags.isOreoOrLater) {
            if (listener.isVisibleInRanking(sbn, ranking)) {
                report.append("show: ").append(ranking.canShowBadge()).append('\n')
                report.append("filter: ").append(ranking.matchesInterruptionFilter()).append('\n')
                report.append("imp. expl.: ").append(ranking.importanceExplanation).append('\n')
                val importance = ranking.importance
                report.append("importance: ").append(importance).append('\n')
                // The test is importance at most IMPORTANCE_MIN (1), so 0 (IMPORTANCE_NONE) prints
                // true and 2 (IMPORTANCE_LOW) prints false.
                report.append("low importance: ")
                    .append(importance <= NotificationManager.IMPORTANCE_MIN)
                    .append('\n')

                // Unrecognised sentiment codes fall through to the else branch and print as their
                // raw integer.
                if (FeatureFlags.isAtLeastQ) {
                    val sentiment = ranking.userSentiment
                    report.append("sentiment: ").append(
                        when (sentiment) {
                            Ranking.USER_SENTIMENT_POSITIVE -> "positive"
                            Ranking.USER_SENTIMENT_NEUTRAL -> "neutral"
                            Ranking.USER_SENTIMENT_NEGATIVE -> "negative"
                            else -> sentiment
                        }
                    )
                    report.append('\n')
                }
            }
        }

        // A blank line separates one notification's entry from the next.
        report.append('\n')
    }

    private fun buildReport() = buildString {
        // Any exception becomes an empty array, so the report still contains the header and a
        // count of 0.
        val notifications = try {
            listener.activeNotifications
        } catch (e: Exception) {
            emptyArray<StatusBarNotification>()
        }

        append(context.getString(R.string.dnd_accessibility_report))
        append('\n')

        append("\nDevice: ").append(Build.PRODUCT)
        append("\nManufacturer: ").append(Build.BRAND)
        append("\nAndroid version: ").append(Build.VERSION.SDK_INT)

        // The count is the array size, so it includes entries that appendNotification skips
        // because of null values.
        append("\nNo. of visible notifications: ").append(notifications.size)
        append('\n')
        append('\n')

        for (notification in notifications) {
            appendNotification(notification, this)
        }
    }
}
