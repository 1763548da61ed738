/*
 * Wraps a notification action or a remote action as a label, a loaded icon drawable and a pending
 * intent. It can only be built through the companion factories.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.app.RemoteActionCompat

/**
 * Private, so every instance comes from a factory; action stays null when built from a
 * RemoteActionCompat.
 */
class NotificationAction private constructor(
    val action: Notification.Action?,
    val label: CharSequence?,
    val icon: Drawable?,
    val intent: PendingIntent?
) {

    companion object {
        /**
         * The icon is null when the action has none; otherwise it is loaded with the given
         * context.
         */
        fun fromAction(action: Notification.Action, context: Context): NotificationAction {
            return NotificationAction(
                action,
                action.title,
                action.getIcon()?.loadDrawable(context),
                action.actionIntent
            )
        }

        /**
         * Skips icon loading entirely and returns null for actions without a title.
         */
        fun fromActionWithoutIcon(action: Notification.Action): NotificationAction? {
            val label = action.title
            return if (label != null) {
                NotificationAction(
                    action,
                    label,
                    null,
                    action.actionIntent
                )
            } else {
                null
            }
        }

        /**
         * A NullPointerException while loading the icon is swallowed, leaving the icon null.
         */
        fun fromRemoteAction(action: RemoteActionCompat, context: Context): NotificationAction {
            var drawable: Drawable? = null
            try {
                drawable = action.icon.loadDrawable(context)
            } catch (e: NullPointerException) {
            }
            return NotificationAction(
                null,
                action.title,
                drawable,
                action.actionIntent
            )
        }
    }
}
