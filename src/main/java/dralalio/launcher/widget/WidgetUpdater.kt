package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Tells every placed app widget its size again, from the Widget table (width in % of the screen width,
 * height in dp): the same options [ResizableWidget.updateWidgetSize] reports through the host view.
 * BootManager runs it after an upgrade from a version that did not report the sizes; it reads the table off the main thread.
 */
class WidgetUpdater {

    fun updateWidgets(host: LauncherHost) {
        host.launch(Dispatchers.IO) { update(host) }
    }

    private fun update(host: LauncherHost) {
        val appWidgetManager = AppWidgetManager.getInstance(host.context)
        val metrics = host.resources.displayMetrics
        val screenWidthDp = metrics.widthPixels / metrics.density

        for (widget in host.databaseHolder.getWidgets()) {
            val widthDp = (widget.width / 100f * screenWidthDp).toInt()
            val heightDp = widget.height
            val options = appWidgetManager.getAppWidgetOptions(widget.widgetId)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp)
            appWidgetManager.updateAppWidgetOptions(widget.widgetId, options)
        }
    }
}
