/*
 * Builds a widget preview screen whose header is titled from the launcher's widget loader and
 * whose list holds one query row followed by one preview row per supplied provider, assembled on
 * Dispatchers.Default and then passed to updateList.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.purchase.AsyncUpdateScreen
import app.purchase.HeaderState
import app.purchase.QueryItem
import app.purchase.ScreenType
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.scrollbar.SectionBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SecondaryWidgetPreviewScreen(
    host: LauncherHost,
    private val widgetProviders: List<AppWidgetProviderInfo>
) : AsyncUpdateScreen(host, ScreenType.WIDGET_PREVIEW_SECONDARY) {
    /**
     * Both preview sizes are read once, when the screen is constructed, as pixel values.
     */
    val previewWidth: Int = host.context.resources.getDimensionPixelSize(R.dimen.secondary_widget_preview_width)
    val previewHeight: Int = host.context.resources.getDimensionPixelSize(R.dimen.secondary_widget_preview_height)

    /** The host the picker's rows are built with. */
    private val coreScreen: LauncherHost get() = launcher

    override fun createHeader(): HeaderState {
        return HeaderState(context.getText(launcher.widgetLoader.titleResId))
    }

    override suspend fun updateHsiList() {
        // Build the query row and one preview per widget provider off the caller's thread
        val newScreenList = withContext(Dispatchers.Default) {
            val sectionBuilder = SectionBuilder(coreScreen, 30)
            // Added first, so it always leads the list, even when widgetProviders is empty.
            sectionBuilder.addItem(QueryItem(coreScreen, Section.emptySection))
            for (providerInfo in widgetProviders) {
                // The qualified this is needed because, inside withContext, plain this is the
                // CoroutineScope, not the screen.
                sectionBuilder.addItem(WidgetPreviewHolder(coreScreen, this@SecondaryWidgetPreviewScreen, providerInfo))
            }
            sectionBuilder
        }
        updateList(newScreenList)
    }
}
