package common

/** The item model (installed apps and shortcuts) under the name the notification code uses: the host's itemModel. */
typealias ItemRegistry = app.purchase.ItemModel
