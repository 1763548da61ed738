package app.purchase

import dralalio.launcher.core.LauncherHost

/** The favorites editor on the home list: the apps of the favorites feed checked; unchecking one removes it. */
class FavoritesPage(host: LauncherHost) : BaseSetting(host, ScreenType.ADD_TO_FAVORITES, host.dataSource.favorites.items, false) {
    override fun saveItems(items: List<ItemInfo>) {
        host().dataSource.favorites.replace(items)
    }
}
