package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.SectionBuilder

/**
 * The home screen: the items of the model in the user's sort order (smart sort by use, or by title), as rows under
 * their scrollbar sections (a letter each); while a contextual profile is active, the profile's items
 * ([ContextualProfilesManager.activeItems]).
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
        val profile = launcher.localePlugin.activeItems
        val sorted = launcher.itemModel.getSortedItems()
            .filter { !launcher.blacklist.contains(it) }
            .sortedWith(ScreenItem.comparatorFor(launcher))
        // An active contextual profile (Tasker/Locale) shows its own items, in its order.
        val items = if (profile == null) sorted else profile.mapNotNull { id -> sorted.firstOrNull { it.itemInfoId == id } }
        // both sort orders keep the items of a scrollbar section together, so each section has one header
        val builder = SectionBuilder(launcher, items.size)
        items.forEach { builder.addItem(HomeRow(it)) }
        updateList(builder)
    }

    /** A row of the home screen: its label goes when the user hides the desktop labels. */
    private inner class HomeRow(item: ScreenItem) : FlingPage(launcher, 0, item, 0L, item.layoutInfo, false) {
        override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
            super.onBindViewHolderInternal(holder)
            (holder as ItemViewHolder).getTitleView()?.visibility =
                if (launcher.homeController.hideDesktopLabels) View.GONE else View.VISIBLE
        }
    }

    override fun onItemsChanged(added: List<ScreenItem>, updated: List<ScreenItem>, removed: List<ScreenItem>) {
        rebuild()
        onUpdateFinished()
    }
}
