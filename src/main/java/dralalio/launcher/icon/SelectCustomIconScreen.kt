/*
 * Shows the icons of one icon pack so the user can choose a replacement icon for a single
 * home-screen item. updateHsiList fills the list in one of two ways: from groups that iconManager
 * already holds, or by collecting the pack's icon flow, whose results bring batches of icons or
 * category groups. Groups built from the flow are stored back in iconManager. loadDrawable badges
 * pack drawables on the IO dispatcher and caches them by resource id so that getCachedDrawable can
 * return them.
 */
package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import app.purchase.AsyncUpdateScreen
import app.purchase.HeaderState
import app.purchase.ScreenItem
import app.purchase.ScreenType
import app.purchase.ScrollItemListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(launcher: LauncherHost, val iconSource: IconPackData, private val hsi: ScreenItem) :
    AsyncUpdateScreen(launcher, ScreenType.CUSTOM_ICON), InflatingDialogBase {

    override var categories: List<IconGroup> = emptyList()
        private set

    private val title: HeaderState
    private var progressVisible: Boolean = false
    /**
     * LruCache counts entries here, so it keeps at most 100 drawables and evicts the least
     * recently used one.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)
    private val repository: IconLoader2 = launcher.iconCache

    init {
        title = HeaderState(context.getString(R.string.hsi_options, context.getText(R.string.item_icon), hsi.label))
    }

    override fun setCustomIcon(iconItem: IconItem) {
        launcher.launch {
            val drawable = withContext(Dispatchers.IO) {
                iconSource.loadDrawableById(iconItem.resourceId)
            }
            if (drawable != null) {
                launcher.iconPackPicker.loadIconsAsync(hsi, ItemChooserDialog(iconItem, drawable))
            }
        }
        // Runs at once, without waiting for the launched load, so the screen closes while the
        // drawable is still loading.
        onConfirm()
    }

    override fun onPause() {
        super.onPause()
        launcher.loading.value = false
    }

    fun isProgressVisible(): Boolean {
        return progressVisible
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        startIconLoading()
    }

    override fun createHeader(): HeaderState? {
        return title
    }

    override fun onResume() {
        super.onResume()
        // The loading indicator stays on only while no groups have been loaded.
        launcher.loading.value = categories.isEmpty()
    }

    override suspend fun updateHsiList() {
        // Once groups exist, later calls keep the current list and load nothing.
        if (categories.isNotEmpty()) return

        val loaded = launcher.iconManager.getPackIcons(iconSource)
        if (loaded == null) {
            launcher.loading.value = true
            val allIcons = mutableListOf<IconItem>()
            // Clears the list first, so the batches below build it up from empty.
            updateList(mutableListOf<ScrollItemListener>())
            iconSource.loadIconList().collect { result ->
                when (result) {
                    is IconPackData.IconListResult.IconItemsResult -> {
                        allIcons.addAll(result.icons)
                        // Each batch is added after the rows already shown, so batches of 50 and
                        // then 30 icons give 80 rows.
                        updateList(getItems().asList() + result.icons.map { CustomIcon(launcher, this@SelectCustomIconScreen, it) })
                        onUpdateFinished()
                    }
                    is IconPackData.IconListResult.IconCategoriesResult -> {
                        // The first group always holds every icon of the pack
                        val list = ArrayList(result.categories)
                        // allIcons is the same mutable list that each batch adds to, not a copy.
                        // Batches that arrive after the categories result therefore still show up
                        // in "All".
                        list.add(0, IconGroup("All", allIcons))
                        categories = list
                    }
                }

            }
            // Groups are stored only when a categories result has arrived.
            if (categories.isNotEmpty()) {
                launcher.iconManager.setIconsForPack(iconSource, categories)
            }
            launcher.loading.value = false
        } else {
            categories = loaded
            launcher.loading.value = false
            // Only the icons of the first stored group are listed. For groups stored by this
            // screen, that group is "All".
            val first = loaded.firstOrNull()
            val firstIcons = first?.getItems()
            updateList(mutableListOf<ScrollItemListener>().apply {
                if (first != null && firstIcons != null) firstIcons.forEach { add(CustomIcon(launcher, this@SelectCustomIconScreen, it)) }
            })
        }
    }
    
    fun onIconGroupsChanged(previous: List<ScreenItem>, current: List<ScreenItem>, removed: List<ScreenItem>) {
    }

    override suspend fun loadDrawable(resourceId: Int): Drawable? {
        val badgedDrawable = withContext(Dispatchers.IO) {
            repository.getBadgedDrawable(
                iconSource.loadDrawableById(resourceId),
                android.os.Process.myUserHandle(), false
            )
        }
        if (badgedDrawable != null) {
            // A null result is not cached, so getCachedDrawable keeps returning null for that id.
            drawableCache.put(resourceId, badgedDrawable)
        }
        return badgedDrawable
    }

    override fun getCachedDrawable(resourceId: Int): Drawable? {
        return drawableCache.get(resourceId)
    }

    fun getToolbarIcon(): Drawable? {
        return context.getDrawable(R.drawable.header_customizations_24dp)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        // Equality adds iconSource and hsi to the base check, and hashCode uses the same three
        // parts.
        if (!super.equals(other)) return false

        if (iconSource != other.iconSource) return false
        return hsi == other.hsi
    }

    fun onConfirm(): Boolean {
        // The home view scrolls to the item only when the base back handling reports success.
        if (super.onBackPressed()) {
            launcher.homeController.scrollToItem(hsi)
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iconSource.hashCode()
        result = 31 * result + hsi.hashCode()
        return result
    }

    private fun startIconLoading() {
        // A switch to CustomIconSearch happens only when groups are already present.
        if (categories.isEmpty()) return
        launcher.homeController.switchScreen(CustomIconSearch(launcher, this), false)
    }
}
