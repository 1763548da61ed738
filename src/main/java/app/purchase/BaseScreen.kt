package app.purchase

/** The base of the home list's screens, under the name [UpdateAllAsyncScreen] uses for [ScreenCallback]. */
typealias BaseScreen = ScreenCallback
