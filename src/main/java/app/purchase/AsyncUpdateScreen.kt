package app.purchase

/** A screen whose rows are built off the main thread (the name its subclasses use for [UpdateAllAsyncScreen]). */
typealias AsyncUpdateScreen = UpdateAllAsyncScreen
