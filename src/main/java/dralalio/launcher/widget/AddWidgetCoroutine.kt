/*
 * Runs as a suspend function that takes a CoroutineScope: it inflates a widget entry on the IO
 * dispatcher, then publishes it to the feed, refreshes the widget host and notifies the optional
 * callback, in that order.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.purchase.QueryNormalizer
import dralalio.launcher.widget.WidgetFeed as SingletonFeed
import app.purchase.reportError
import dralalio.launcher.util.EntityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddWidgetCoroutine(
    private val manager: WidgetManager,
    private val providerInfo: AppWidgetProviderInfo,
    private val widgetId: Int,
    private val feed: SingletonFeed<WidgetEntry>,
    private val callback: WidgetManager.Callback?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The widget entry is built on a separate dispatcher, then handed to the feed
            val view = withContext(Dispatchers.IO) {
                WidgetInflater.inflateWidget(
                    manager.appComponent,
                    QueryNormalizer(manager.appComponent),
                    providerInfo,
                    widgetId
                )
            }

            // This runs back on the caller's context once withContext returns, so the feed only
            // receives a fully inflated entry.
            feed.replace(view)
            manager.appComponent.widgetHost.refresh()
            callback?.onWidgetBound(widgetId)
        } catch (ex: EntityException) {
            // Only EntityException is caught. If it is thrown, the feed replace, host refresh and
            // callback are all skipped, and the error is reported with the manager's context.
            reportError(ex, manager.context)
        }
    }
}
