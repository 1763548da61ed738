package app.purchase

/** The item model (installed apps and shortcuts) under the name the notification dialogs use: the host's itemModel. */
typealias ShortcutModel = ItemModel
