package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The screen before the first real one is shown: no rows, no search bar.
 */
class EmptyScreen(launcher: LauncherHost) : ScreenCallback(launcher, ScreenType.EMPTY, emptyArray(), null)
