/*
 * Builds the first page of the widget picker, a list with one row per app that has installed
 * widget providers. The companion's show refuses to open in safe mode and otherwise switches the
 * home controller to a new instance. The screen registers as a listener on the host's widget
 * loader when built and again on attach, and removes itself on deactivate. While registered, any
 * change to providers rebuilds the list through updateHsiListAndScrollbar. The list is built off
 * the main thread and handed to updateList.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.PackageManager
import dralalio.launcher.R
import app.purchase.AsyncUpdateScreen
import common.ErrorReporter
import app.purchase.HeaderState
import app.purchase.isHiddenFromPicker
import app.purchase.QueryItem
import app.purchase.QueryNormalizer
import app.purchase.ScreenType
import app.purchase.ScrollActionType
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.scrollbar.SectionBuilder
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so screens are only created through show in the companion.
 */
internal class PrimaryWidgetPreviewScreen private constructor(host: LauncherHost) :
    AsyncUpdateScreen(host, ScreenType.WIDGET_PREVIEW_PRIMARY), RowState.PreviewListener {

    val previewTitle: HeaderState
    private val widgetSource: WidgetLoader
    val previewWidth: Int
    val previewHeight: Int
    /** The bounds of the height of an app row's preview (WidgetPrimaryPreviewHsi). */
    val minPreviewHeight: Int get() = previewWidth
    val maxPreviewHeight: Int get() = previewHeight
    val packageManager: PackageManager
    val previewHelper: QueryNormalizer
    val defaultIcon: IconLoader2

    init {
        previewTitle = HeaderState(host.context.getText(host.widgetLoader.titleResId))
        widgetSource = host.widgetLoader
        previewWidth = host.context.resources.getDimensionPixelSize(R.dimen.previewWidth)
        previewHeight = host.context.resources.getDimensionPixelSize(R.dimen.previewHeight)
        packageManager = host.context.packageManager
        previewHelper = QueryNormalizer(host)
        defaultIcon = host.iconCache
        // From construction on, provider changes reach onProvidersChanged.
        host.widgetLoader.addListener(this)
    }

    override fun createHeader(): HeaderState = previewTitle

    /** Widget providers were installed or removed: the list is built again. */
    override fun onProvidersChanged() {
        updateHsiListAndScrollbar()
    }

    override fun onAttached() {
        super.onAttached()
        // back from the secondary picker: listen again (onDeactivate stopped it)
        launcher.widgetLoader.addListener(this)
        updateHsiListAndScrollbar()
    }

    override suspend fun updateHsiList() {
        // Loading, filtering, grouping and sorting run on Dispatchers.Default. Only the finished
        // builder comes back for the error check and updateList.
        val sectionBuilder = withContext(Dispatchers.Default) {
            val installedProviders = widgetSource.loadInstalledProviders()
            val previewsByApp = HashMap<String, ArrayList<AppWidgetProviderInfo>>()
            val released = ArrayList<WidgetPrimaryPreview>()

            val isEmui = LauncherUtil.isEmui()

            for (widget in installedProviders) {
                if (isHiddenFromPicker(widget)) continue
                // On EMUI, leave out Huawei and listed system packages
                if (isEmui) {
                    val pkg = widget.provider.packageName
                    if (pkg.contains("huawei", ignoreCase = true)) continue
                    if (excludedPackages.contains(pkg)) continue
                }

                val packageName = widget.provider.packageName
                // Groups providers by package: three providers from one package end up in one list
                // of three, which becomes one row.
                previewsByApp.getOrPut(packageName) { ArrayList() }.add(widget)
            }

            for (entry in previewsByApp.entries) {
                // A package whose ApplicationInfo lookup returns null gets no row, and all of its
                // providers are dropped.
                val applicationInfo = LauncherUtil.getApplicationInfo(packageManager, entry.key)
                if (applicationInfo != null) {
                    released.add(
                        WidgetPrimaryPreview(
                            launcher,
                            this@PrimaryWidgetPreviewScreen,
                            applicationInfo,
                            entry.value,
                            defaultIcon
                        )
                    )
                }
            }

            // The count passed is released.size + 1, which matches the leading QueryItem plus one
            // entry per app row.
            val sectionBuilder = SectionBuilder(launcher, released.size + 1)
            // The QueryItem with the empty section goes in before the sorted app rows, so it
            // always heads the list.
            sectionBuilder.addItem(QueryItem(launcher, Section.emptySection))
            for (preview in released.sortedWith(SectionComparator())) {
                sectionBuilder.addItem(preview)
            }

            sectionBuilder
        }

        // After the error is shown, the code does not return early, so updateList still runs with
        // the empty builder.
        if (sectionBuilder.items.isEmpty()) {
            ErrorReporter.showError(launcher.context)
        }

        updateList(sectionBuilder)
    }

    override fun onDeactivate() {
        super.onDeactivate()
        launcher.widgetLoader.removeListener(this)
    }

    /**
     * Back dispatches the settings scroll action and returns true, which marks the press as
     * handled.
     */
    override fun onBackPressed(): Boolean {
        launcher.getScrollActions().dispatch(ScrollActionType.LAUNCH_SETTINGS)
        return true
    }

    companion object {
        /**
         * These names are checked only when isEmui() is true. Matching is by exact package name,
         * unlike the case-insensitive substring test for "huawei".
         */
        val excludedPackages = arrayOf(
            "com.android.systemui",
            "com.android.gallery3d",
            "com.android.mediacenter",
            "com.android.settings"
        )

        fun show(host: LauncherHost): Boolean {
            val context = host.context
            // In safe mode it shows the error and returns false before any screen is built, so no
            // listener is registered.
            if (context.packageManager.isSafeMode) {
                ErrorReporter.showError(context)
                return false
            }
            host.homeController.switchScreen(PrimaryWidgetPreviewScreen(host))
            return true
        }
    }
}
