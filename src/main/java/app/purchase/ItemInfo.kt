package app.purchase

/** The item model's entry (app, shortcut, widget) under the name most callers use. */
typealias ItemInfo = ScreenItem
