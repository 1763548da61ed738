package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.purchase.QueryNormalizer
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.EntityException

/** Turns a newly bound app widget into a placed widget: its row in the Widget table and its item. */
object WidgetInflater {

    /** Default width of a new widget, in percent of the dock's width. */
    private const val DEFAULT_WIDTH_PERCENT = 100

    /**
     * Stores widget [widgetId] of provider [info] and returns its item; runs off the main thread (database).
     * @throws EntityException when the row could not be stored
     */
    fun inflateWidget(host: LauncherHost, normalizer: QueryNormalizer, info: AppWidgetProviderInfo, widgetId: Int): WidgetEntry {
        val label = info.loadLabel(host.context.packageManager) ?: info.provider.className
        val timeStamp = System.currentTimeMillis()
        val dao = host.database.widgetDao()
        dao.insert(
            Widget(
                id = 0,
                packageName = info.provider.packageName,
                className = info.provider.className,
                user = host.userManager.getSerialNumberForUser(info.profile),
                timeStamp = timeStamp,
                widgetId = widgetId,
                label = label,
                normalizedLabel = normalizer.normalize(label),
                width = DEFAULT_WIDTH_PERCENT,
                height = (info.minHeight / host.context.resources.displayMetrics.density).toInt(),
                alignment = 0,
                flags = 0
            )
        )
        val id = dao.findIdByTimeStamp(timeStamp) ?: throw EntityException("widget $widgetId of ${info.provider} was not stored")
        return ResizableWidget(host, dao.getAll().first { it.id == id }).apply { applyProviderInfo(info) } // the provider's sizes
    }
}
