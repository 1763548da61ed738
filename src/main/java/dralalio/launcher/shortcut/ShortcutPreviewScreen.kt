package dralalio.launcher.shortcut

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import common.AppInfo
import app.purchase.AsyncUpdateScreen
import app.purchase.HeaderState
import app.purchase.QueryItem
import app.purchase.QueryNormalizer
import app.purchase.ScreenItem
import app.purchase.ScreenType
import app.purchase.ScrollActionType
import app.purchase.ScrollActions
import app.purchase.ScrollItemListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.scrollbar.SectionBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lists shortcuts grouped by the app that owns them, showing one header row and then that app's
 * entries, with the groups ordered by header label.
 */
class ShortcutPreviewScreen(launcher: LauncherHost) : AsyncUpdateScreen(launcher, ScreenType.SHORTCUT_PREVIEW) {
  override fun createHeader() = HeaderState(context.getText(R.string.iconpack_title))
  val iconCache: IconLoader2 = launcher.iconCache
  val layoutHelper = QueryNormalizer(launcher)
  val packageManager: PackageManager = launcher.appContext.packageManager

  override suspend fun updateHsiList() {
    // Grouping, package lookups and section building run on the Default dispatcher. Only the
    // finished items and sections are then passed to updateList and the sections property, in that
    // order.
    val sectionFactory = withContext(Dispatchers.Default) {
      val map = HashMap<AppInfo, AppGroup>()
      for (item in launcher.shortcutSource.getItems(iconCache)) {
        val key = item.userHandle
        // Apps that are no longer installed are skipped
        val group: AppGroup? = map[key] ?: try {
          packageManager.getApplicationInfo(key.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
          null
        }?.let { appInfo ->
          AppGroup(key, appInfo).also {
            map[key] = it
          }
        }

        group?.addEntry(item)
      }

      SectionBuilder(launcher, 30).apply {
        // A query row with an empty section always comes before every app group.
        addItem(QueryItem(launcher, Section.emptySection))
        // sortedBy is stable, so groups with equal labels keep the HashMap's iteration order,
        // which is unspecified.
        for (group in map.values.sortedBy { it.label }) {
          for (entry in group.items) {
            addItem(entry)
          }
        }
      }
    }

    updateList(sectionFactory.items)
    sections = sectionFactory.sections
  }

  /**
   * Back dispatches the settings action and returns true, so the press counts as handled.
   */
  override fun onBackPressed(): Boolean {
    launcher.getScrollActions().dispatch(ScrollActionType.LAUNCH_SETTINGS)
    return true
  }

  inner class AppGroup(private val packageKey: AppInfo, private val appInfo: ApplicationInfo) {
    private val header = ShortcutAppHeader(launcher, packageManager, appInfo, packageKey, layoutHelper, iconCache)
    private val entries = ArrayList<ScreenItem>(8)

    val label = header.label

    /**
     * Each read builds new ShortcutEntry wrappers that all share the header's scrollbar item. For
     * 3 entries, the list has 4 rows.
     */
    val items: List<ScrollItemListener>
      get() {
        val ret = ArrayList<ScrollItemListener>(entries.size + 1).apply {
          add(header)
          for (entry in entries) {
            add(ShortcutEntry(launcher, entry, header.scrollbarItem))
          }
        }
        return ret
      }

    fun addEntry(item: ScreenItem) {
      // At most 8 shortcuts are shown per app
      if (entries.size < 8) {
        entries.add(item)
      }
    }
  }

  companion object
}
