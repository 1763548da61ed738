package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * The home screen: the items of the model in the user's sort order (smart sort by use, or by title), as rows.
 * [callback] is the screen back leads to (none: back stays home).
 */
class HomeScreenState(launcher: LauncherHost, callback: ScreenCallback?) :
    ScreenCallback(launcher, ScreenType.HOME, emptyArray(), callback), ModelListener {

    override fun onAttached() {
        rebuild()
        launcher.itemModel.addListener(this)
        super.onAttached()
    }

    override fun onPause() {
        launcher.itemModel.removeListener(this)
        super.onPause()
    }

    private fun rebuild() {
        val rows = launcher.itemModel.getSortedItems()
            .sortedWith(ScreenItem.comparatorFor(launcher))
            .map { FlingPage(launcher, 0, it, 0L, it.layoutInfo, false) }
        updateList(rows)
    }

    override fun onItemsChanged(added: List<ScreenItem>, updated: List<ScreenItem>, removed: List<ScreenItem>) {
        rebuild()
        onUpdateFinished()
    }
}
