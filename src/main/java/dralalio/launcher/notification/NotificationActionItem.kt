package dralalio.launcher.notification

/** A home item decorated with its app's notifications: [PickerTask]. */
typealias NotificationActionItem = PickerTask
