package dralalio.launcher.notification

/** A notification as the rest of the launcher handles it: [NotificationItem]. */
typealias NotificationController = NotificationItem

/** The parsed, displayable content of a notification: [NotificationContentParser]. */
typealias ExpandedContent = NotificationContentParser

/** The dialogs of the notification feature: [NotificationDialogFactory]. */
internal typealias ActionCreator = NotificationDialogFactory

/** The notification dots of the launcher: [DotsController]. */
typealias NotificationDots = DotsController

/** The launcher side of notifications (dots preference, listener state, prompts): [NotificationManager]. */
typealias NotificationSettings = NotificationManager
typealias NotificationSource = NotificationManager

/** Consecutive messages of one sender in a messaging notification: [ItemAdapter]. */
internal typealias Conversation = ItemAdapter
