package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import app.purchase.logError
import dralalio.launcher.core.LauncherHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's [AppWidgetHost]: it hands out widget ids, builds the views of the home widgets
 * ([InsetsListener], the auto-advancing host view) and tells its observers when the installed widget
 * providers change (the widget picker lists them).
 */
class RowState(private val core: LauncherHost) : AppWidgetHost(core.context, HOST_ID) {

    /** Told when widget providers are installed, updated or removed. */
    interface Observer {
        fun onProvidersChanged()
    }

    /** A widget picker screen that lists the providers again when they change. */
    interface PreviewListener : Observer

    private val observers = CopyOnWriteArrayList<Observer>()

    /** Adds [observer] to those told when the providers change. */
    fun setFlag(observer: Observer) {
        observers.addIfAbsent(observer)
    }

    /** Removes [observer] from those told when the providers change. */
    fun setSelectedState(observer: Observer) {
        observers.remove(observer)
    }

    override fun onProvidersChanged() {
        observers.forEach { it.onProvidersChanged() }
    }

    override fun onCreateView(context: Context, appWidgetId: Int, appWidget: AppWidgetProviderInfo?): AppWidgetHostView =
        InsetsListener(core)

    /** Starts or stops receiving widget updates (the home UI is resumed or paused). */
    fun setListening(start: Boolean) {
        try {
            if (start) startListening() else stopListening()
        } catch (e: Exception) {
            // The widget service can be gone for a moment (e.g. while the system updates it)
            logError(e, "AppWidgetHost.setListening($start)")
        }
    }

    /** The host view of widget [id] bound to provider [info], or null when it could not be built. */
    fun createWidgetView(context: Context, id: Int, info: AppWidgetProviderInfo): AutoAdvanceWidgetHostView? =
        try {
            createView(context, id, info) as? AutoAdvanceWidgetHostView
        } catch (e: Exception) {
            logError(e, "createView($id)")
            null
        }

    /** Forgets the views built so far (the host is released; the widgets stay bound). */
    public override fun clearViews() {
        super.clearViews()
    }

    companion object {
        /** The id under which the system keeps this launcher's widgets. */
        const val HOST_ID = 1024
    }
}
