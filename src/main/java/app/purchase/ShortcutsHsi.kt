package app.purchase

import dralalio.launcher.core.LauncherHost

/** The provider of the home page's pinned shortcuts of their own group ([HomeItems.SHORTCUTS]). */
class ShortcutsHsi(host: LauncherHost, homeScreen: HomeScreen) : GroupHsi(host, host.homeItems.groups[HomeItems.SHORTCUTS])
