/*
 * Captures a snapshot of a status-bar notification's ranking for the launcher. Each value is read
 * from the system Ranking only when its FeatureFlags switch is on; otherwise it falls back to a
 * fixed default. All values are read once at construction, so an instance does not follow later
 * ranking updates. Equality and hashing compare the captured fields, so two snapshots can be
 * checked for a change. The smart reply and action lists count only by size, and the conversation
 * shortcut takes no part.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.util.FeatureFlags

class NotificationRanking(notification: StatusBarNotification, ranking: NotificationListenerService.Ranking) {

    /**
     * With ranking turned off this is true, so badges are shown by default.
     */
    val showBadge: Boolean
    val suspended: Boolean
    private val matchesFilter: Boolean
    val channelId: String?
    val parentChannelId: String?
    private val channelName: CharSequence?
    private val userSetImportance: Boolean
    /**
     * Stays null unless the suspended flag is on; hashCode counts null as 0.
     */
    private val userSentiment: Int?
    val smartReplies: List<CharSequence>
    val smartActions: List<Notification.Action>
    /**
     * Without the ranking flag this is derived from the legacy notification priority through
     * mapPriorityToImportance.
     */
    val importance: Int

    init {
        showBadge = when {
            FeatureFlags.notificationRankingEnabled -> ranking.canShowBadge()
            else -> true
        }
        suspended = when {
            FeatureFlags.suspendedEnabled -> ranking.isSuspended
            else -> false
        }
        matchesFilter = ranking.matchesInterruptionFilter()
        channelId = when {
            FeatureFlags.notificationRankingEnabled -> ranking.channel.id
            else -> null
        }
        parentChannelId = when {
            FeatureFlags.parentChannelEnabled -> ranking.channel.parentChannelId
            else -> null
        }
        channelName = when {
            FeatureFlags.notificationRankingEnabled -> ranking.channel.name
            else -> null
        }
        userSetImportance = when {
            FeatureFlags.smartFeaturesEnabled -> ranking.channel.hasUserSetImportance()
            else -> false
        }
        userSentiment = when {
            FeatureFlags.suspendedEnabled -> ranking.userSentiment
            else -> null
        }
        // The trailing emptyList() covers both the flag-off branch and a null list from the
        // ranking, so this field is never null.
        smartReplies = when {
            FeatureFlags.smartFeaturesEnabled -> ranking.smartReplies
            else -> null
        } ?: emptyList()
        smartActions = when {
            FeatureFlags.smartFeaturesEnabled -> ranking.smartActions
            else -> null
        } ?: emptyList()
        importance = when {
            FeatureFlags.notificationRankingEnabled -> ranking.importance
            else -> mapPriorityToImportance(notification.notification.priority)
        }
    }

    /** The conversation shortcut of a conversation notification (Ranking.getConversationShortcutInfo, API 30). */
    private val conversationShortcut: android.content.pm.ShortcutInfo? =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) ranking.conversationShortcutInfo else null

    /**
     * Exposes the private value captured from matchesInterruptionFilter when the instance was
     * built.
     */
    fun matchesFilter(): Boolean = matchesFilter
    fun isSuspended(): Boolean = suspended
    fun getConversationShortcut(): android.content.pm.ShortcutInfo? = conversationShortcut
    /** The smart replies the system suggests (NotificationItem.externalStorage). */
    fun getActions(): List<CharSequence> = smartReplies
    /** The smart actions the system suggests (NotificationItem.externalStorage). */
    fun getNotificationActions(): List<Notification.Action> = smartActions

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is NotificationRanking -> return false
            // Smart lists are compared by count only, so two snapshots holding the same number of
            // different replies are equal; hashCode matches this by hashing the sizes.
            smartActions.size != other.smartActions.size -> return false
            smartReplies.size != other.smartReplies.size -> return false
            showBadge != other.showBadge -> return false
            suspended != other.suspended -> return false
            matchesFilter != other.matchesFilter -> return false
            channelId != other.channelId -> return false
            parentChannelId != other.parentChannelId -> return false
            channelName != other.channelName -> return false
            userSetImportance != other.userSetImportance -> return false
            userSentiment != other.userSentiment -> return false
            importance != other.importance -> return false
            else -> return true
        }
    }

    /**
     * Mixes the same fields that equals compares, using the usual 31 multiplier, so equal
     * snapshots hash equally; null strings and a null sentiment contribute 0.
     */
    override fun hashCode(): Int {
        var result = showBadge.hashCode()
        result = 31 * result + suspended.hashCode()
        result = 31 * result + matchesFilter.hashCode()
        result = 31 * result + (channelId?.hashCode() ?: 0)
        result = 31 * result + (parentChannelId?.hashCode() ?: 0)
        result = 31 * result + (channelName?.hashCode() ?: 0)
        result = 31 * result + userSetImportance.hashCode()
        result = 31 * result + (userSentiment ?: 0)
        result = 31 * result + smartReplies.size
        result = 31 * result + smartActions.size
        result = 31 * result + importance
        return result
    }

    companion object {

        /**
         * Maps a pre-channel priority to a NotificationManager importance. PRIORITY_MAX and
         * PRIORITY_HIGH both become IMPORTANCE_HIGH. Any value outside the five known constants
         * falls to IMPORTANCE_MIN, the same result as PRIORITY_MIN.
         */
        fun mapPriorityToImportance(priority: Int): Int {
            return when (priority) {
                Notification.PRIORITY_HIGH -> NotificationManager.IMPORTANCE_HIGH
                Notification.PRIORITY_DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
                Notification.PRIORITY_MAX -> NotificationManager.IMPORTANCE_HIGH
                Notification.PRIORITY_MIN -> NotificationManager.IMPORTANCE_MIN
                Notification.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
                else -> NotificationManager.IMPORTANCE_MIN
            }
        }
    }
}
