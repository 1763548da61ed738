package app.purchase

import android.view.View
import dralalio.launcher.notification.PackageUserKey
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.SectionBuilder
import dralalio.launcher.ui.HomeActivity

/**
 * The drawer: every item of the model in title order, by scrollbar section (the home page's scrollbar shows its
 * [sections] and leads here; back goes home). It also starts the drags that view holders ask for ([dispatch]) and marks
 * the item being dragged out of the list ([startDrag]/[endDrag]).
 */
class DragHelper(launcher: LauncherHost, private val fabScreen: FabScreen) :
    ScreenCallback(launcher, ScreenType.DRAWER, emptyArray(), fabScreen) {

    private var draggedIcon: View? = null

    override fun onAttached() {
        rebuild()
        super.onAttached()
    }

    private fun rebuild() = updateList(build())

    /** The drawer's scrollbar sections, as the home page's scrollbar shows them. */
    fun sections(): List<SectionBuilder.SectionEntry> = build().sections

    private fun build(): SectionBuilder {
        val items = launcher.itemModel.getSortedItems()
            .filter { !launcher.blacklist.contains(it) }
            .sortedWith(compareBy<ScreenItem> { it.layoutInfo }.thenBy { it.title })
        val builder = SectionBuilder(launcher, items.size)
        items.forEach { builder.addItem(FlingPage(launcher, 0, it, 0L, it.layoutInfo, false)) }
        return builder
    }

    override fun onBackPressed(): Boolean = launcher.homeController.showHome()

    /** Apps whose state changed (e.g. their notifications): their rows on the list are bound again. */
    fun onAppsAdded(apps: List<PackageUserKey>) {
        if (!shouldUpdate()) return
        val adapter = launcher.homeController.getAdapter()
        adapter.getItems().forEachIndexed { index, row ->
            if (row is BaseLauncherPage && PackageUserKey(row.item.userHandle.packageName, row.item.userHandle.userHandle) in apps) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    /** Carries out [action] for the row of [holder]. */
    fun dispatch(action: DragAction, holder: HomeAdapter.BaseViewHolder) {
        when (action) {
            DragAction.START_DRAG -> (launcher.activity as? HomeActivity)?.getScrollController()?.handleScrollState(holder)
        }
    }

    /** [item] is dragged out of the list from its [icon]: the icon dims while the drag runs. */
    fun startDrag(item: ScreenItem, icon: View?) {
        endDrag()
        draggedIcon = icon
        icon?.alpha = DRAGGED_ALPHA
    }

    fun endDrag() {
        draggedIcon?.alpha = 1f
        draggedIcon = null
    }

    companion object {
        private const val DRAGGED_ALPHA = 0.4f
    }
}
