package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

/**
 * A screen of the home list that lets the user pick items for a setting: every item of the model that
 * [filterItems] keeps is a check row (view type 10), those in [initialItems] checked. Each change is saved at once
 * through [saveSelection]. With [singleChoice] a tap picks that one item and goes back to the screen the setting was
 * opened from; with [returnToSettings] back leads to the launcher settings ([showSettings]) after the choice.
 */
abstract class BaseSetting(
    host: LauncherHost,
    type: ScreenType,
    initialItems: List<ItemInfo>,
    private val returnToSettings: Boolean,
    private val singleChoice: Boolean = false
) : ScreenCallback(host, type, emptyArray(), host.homeController.getCurrentScreen()) {

    private val selected = LinkedHashSet<ItemInfo>(initialItems)

    fun host(): LauncherHost = host

    /** The host, under the name some settings use. */
    protected val hostContext: LauncherHost
        get() = host

    /** Rows shown above the choices (e.g. an explanation). */
    open val actions: Array<ScrollItemListener> = emptyArray()

    /** The items picked now. */
    val visibleItems: List<ItemInfo>
        get() = selected.toList()

    /** How many items are offered. */
    var totalItemCount = 0
        private set

    /**
     * Whether the setting's feature is on (FabActionSetting: the Google button). It does not stop taps: the FAB picker
     * offers another list by it (filterItems), so it is meant to be used either way.
     */
    open fun isEnabled(): Boolean = true

    /** The items offered, from all items of the model: by default the picked ones, then those [filterSuggestions] keeps. */
    open fun filterItems(items: List<ItemInfo>): List<ItemInfo> =
        selected.toList() + filterSuggestions(items.filter { it !in selected })

    /** The items offered besides the picked ones; by default all. */
    open fun filterSuggestions(items: List<ItemInfo>): List<ItemInfo> = items

    /** What the search bar shows over the picker (e.g. how many are picked); null hides it. */
    open fun getSummary(): HeaderState? = null

    override fun createHeader(): HeaderState? = getSummary()

    /** Stores the current choice; by default through [saveItems]. */
    open fun saveSelection(options: List<ItemInfo>) {
        saveItems(options)
    }

    /** Stores the chosen items; settings that override [saveSelection] need not. */
    open fun saveItems(items: List<ItemInfo>) {}

    /** Opens the settings the picker belongs to; true when it did. */
    open fun showSettings(): Boolean = false

    override fun onAttached() {
        buildRows()
        super.onAttached()
    }

    private fun buildRows() {
        val rows = ArrayList<ScrollItemListener>(actions.asList())
        val offered = filterItems(host.itemModel.getSortedItems())
        totalItemCount = offered.size
        offered.mapTo(rows) { ChoiceRow(it) }
        updateList(rows)
    }

    /** Drops the built rows; [refreshState] builds them anew. */
    protected fun clearFindViewByIdCacheState() {
        updateList(emptyList())
    }

    /** Builds the rows and the header anew and shows them. */
    protected fun refreshState() {
        if (shouldUpdate()) onAttached() else buildRows()
    }

    override fun onBackPressed(): Boolean {
        if (returnToSettings && showSettings()) return true
        return super.onBackPressed()
    }

    private fun toggle(item: ItemInfo) {
        if (singleChoice) {
            selected.clear()
            selected.add(item)
        } else if (!selected.remove(item)) {
            selected.add(item)
        }
        saveSelection(selected.toList())
        if (singleChoice) {
            onBackPressed()
        } else {
            launcher.homeController.refresh()
        }
    }

    /** A check row for one offered item. */
    private inner class ChoiceRow(item: ItemInfo) : BaseLauncherPage(host, 10, item) {
        override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
            super.onBindViewHolderInternal(holder)
            (holder as HomeAdapter.CheckableViewHolder).getCheckBox().isChecked = item in selected
        }

        override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
            toggle(item)
        }

        override fun isContentSame(other: ScrollItemListener): Boolean = false
    }
}
