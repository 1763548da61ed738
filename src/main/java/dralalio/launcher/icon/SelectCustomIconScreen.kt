package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import app.purchase.AsyncUpdateScreen
import app.purchase.HeaderState
import app.purchase.ImageSource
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

    var categories: List<IconGroup> = emptyList()
        private set

    private val title: HeaderState
    private var progressVisible: Boolean = false
    private val drawableCache = LruCache<Int, Drawable>(100)
    private val repository: IconLoader2 = launcher.screenManager.iconLoader

    init {
        title = HeaderState(context.getString(R.string.hsi_options, context.getText(R.string.item_icon), hsi.label))
    }

    override fun setCustomIcon(iconItem: IconItem) {
        launcher.launch {
            val drawable = withContext(Dispatchers.IO) {
                iconSource.loadDrawableById(iconItem.resourceId)
            }
            if (drawable != null) {
                launcher.dialogs.show(hsi, ItemChooserDialog(iconItem, drawable))
            }
        }
        onConfirm()
    }

    override fun onPause() {
        super.onPause()
        launcher.toolbar.progress.setLoading(false)
    }

    override fun isProgressVisible(): Boolean {
        return progressVisible
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        startIconLoading()
    }

    override fun getTitle(): HeaderState {
        return title
    }

    override fun onResume() {
        super.onResume()
        launcher.toolbar.progress.setLoading(true)
    }

    override suspend fun updateHsiListAndScrollbarAsync() {
        if (categories.isNotEmpty()) return

        val loaded = launcher.screenManager.loadIconGroups(iconSource)
        if (loaded == null) {
            launcher.loadingIndicator.setVisible(true)
            val allIcons = mutableListOf<IconItem>()
            updateItems(mutableListOf<ScrollItemListener>())
            iconSource.loadIconList().collect { result ->
                when (result) {
                    is IconPackData.IconListResult.IconItemsResult -> {
                        allIcons.addAll(result.icons)
                        iconItems().addAll(result.icons.map { CustomIcon(launcher, this@SelectCustomIconScreen, it) })
                        refreshIconList()
                    }
                    is IconPackData.IconListResult.IconCategoriesResult -> {
                        // The first group always holds every icon of the pack
                        val list = result.categories
                        list.add(0, IconGroup("All", allIcons))
                        categories = list
                    }
                }

            }
            if (categories.isNotEmpty()) {
                launcher.screenManager.onPrepareOpen(iconSource, categories)
            }
            launcher.loadingIndicator.setVisible(false)
        } else {
            categories = loaded
            val first = loaded.firstOrNull()
            val firstIcons = first?.items
            updateItems(mutableListOf<ScrollItemListener>().apply {
                if (first != null && firstIcons != null) firstIcons.forEach { add(CustomIcon(launcher, this@SelectCustomIconScreen, it)) }
            })
        }
    }
    
    override fun onIconGroupsChanged(previous: List<ScreenItem>, current: List<ScreenItem>, removed: List<ScreenItem>) {
    }

    override suspend fun loadDrawable(resourceId: Int): Drawable? {
        val badgedDrawable = withContext(Dispatchers.IO) {
            repository.getBadgedDrawable(
                iconSource.loadDrawableById(resourceId),
                launcher.getCurrentUser().handle, false
            )
        }
        if (badgedDrawable != null) {
            drawableCache.put(resourceId, badgedDrawable)
        }
        return badgedDrawable
    }

    override fun getCachedDrawable(resourceId: Int): Drawable? {
        return drawableCache.get(resourceId)
    }

    override fun getToolbarIcon(): ImageSource? {
        return ImageSource(context, R.drawable.header_customizations_24dp)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false

        if (iconSource != other.iconSource) return false
        return hsi == other.hsi
    }

    override fun onConfirm(): Boolean {
        if (super.onConfirm()) {
            launcher.selectionHandler.setSelected(hsi, currentScreenItem().titleComparator)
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
        if (categories.isEmpty()) return
        launcher.executor.execute(CustomIconSearch(launcher, this), false)
    }
}
