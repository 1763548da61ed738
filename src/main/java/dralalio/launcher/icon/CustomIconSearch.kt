/*
 * Searches custom icons for a typed query and shows the results as a list. search stores the query
 * and builds a SearchCustomIconTask from the icon source's categories, the current icons, the last
 * result query and a shared cache. onIconsLoaded stores the result and refreshes the list. Icon
 * selection and drawable loading go straight to the icon source.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import app.purchase.HeaderState
import app.purchase.ItemInfo
import app.purchase.QueryNormalizer
import app.purchase.ScreenCallback
import app.purchase.ScreenType
import dralalio.launcher.core.LauncherHost

internal class CustomIconSearch(
    ln: LauncherHost,
    private val iconSource: SelectCustomIconScreen,
) : ScreenCallback(ln, ScreenType.CUSTOM_ICON_SEARCH, arrayOf<Int>(), iconSource), IconPicker {

    private val iconCache = QueryNormalizer(ln)

    /**
     * Icons from the latest accepted result. They are passed to the next search task and copied
     * into the list on each load.
     */
    private var icons: List<CustomIcon> = ArrayList()

    private var query: String? = null
    private var selectedIconName: String? = null

    override fun setCustomIcon(iconItem: IconItem) {
        iconSource.setCustomIcon(iconItem)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen clears the loading flag and forgets both queries, so the header falls
        // back to an empty string.
        launcher.loading.value = false
        query = null
        selectedIconName = null
    }

    fun search(query: String) {
        this.query = query
        // The task instance is not stored here. It gets the previous result's icons and query
        // along with the new query.
        SearchCustomIconTask(launcher, this, iconSource.categories, icons, selectedIconName, query, iconCache)
    }

    fun onItemsChanged(
        allItems: List<ItemInfo>,
        items: List<ItemInfo>?,
        modified: List<ItemInfo>?
    ) {
        //do nothing
    }

    override fun createHeader(): HeaderState? = HeaderState(query ?: "", true)

    override fun onResume() {
        super.onResume()
        launcher.loading.value = true
        launcher.eventLogger.logEvent("custom_icon_search")
    }

    fun onIconsLoaded(result: SearchCustomIconTask.SearchResult) {
        // When shouldUpdate returns false the result is dropped, leaving icons and
        // selectedIconName unchanged.
        if (!shouldUpdate()) return

        selectedIconName = result.query

        icons = result.icons
        // updateList gets its own copy, so changes to that list do not affect icons.
        val gridItems = ArrayList(icons)

        updateList(gridItems)

        onUpdateFinished()
    }

    override suspend fun loadDrawable(position: Int): Drawable? {
        return iconSource.loadDrawable(position)
    }

    override fun getCachedDrawable(position: Int): Drawable? {
        return iconSource.getCachedDrawable(position)
    }
}
