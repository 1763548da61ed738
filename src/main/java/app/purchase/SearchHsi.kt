package app.purchase

import dralalio.launcher.core.LauncherHost

/** The provider of the home page's search cards ([HomeItems.SEARCH]). */
class SearchHsi(host: LauncherHost, homeScreen: HomeScreen) : GroupHsi(host, host.homeItems.groups[HomeItems.SEARCH])
