package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The provider of the home page's most-used app cards ([HomeItems.clockGroup]), shown under the clock card
 * ([ClockType.MOST_USED]); each card's position is the item's rank in the group.
 */
class ClockGroupHsi(host: LauncherHost, homeScreen: HomeScreen) :
    GroupHsi(host, host.homeItems.clockGroup, ClockType.MOST_USED)
