/*
 * Shows a calendar selection sheet whose list is refreshed on every clock tick while the sheet is
 * visible. The dialog registers with the clock widget when it is created, then unregisters and
 * marks the adapter hidden in onHidden.
 */
package app.purchase

import android.view.ContextThemeWrapper
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.SelectionSheet
import dralalio.launcher.util.FeatureFlags

class CalendarPermissionDialog(dialogHost: DialogHost, dialogModel: CalendarDialogModel) : SelectionSheet<CalendarDialogModel>(dialogHost, dialogModel, R.string.dialog_calendarpermission), ClockWidget.TickListener {

    private val themedContext = ContextThemeWrapper(dialogHost.activity, dialogHost.activity.theme)
    /**
     * Computed once at construction. It is true only if calendar access is off, the feature flag
     * is set and the activity reports that a rationale should be shown for READ_CALENDAR.
     */
    private val rationaleShown = !dialogModel.isCalendarEnabled() && FeatureFlags.calendarPermissionEnabled
            && dialogHost.activity.shouldShowRequestPermissionRationale(
            android.Manifest.permission.READ_CALENDAR
    )
    private val adapter = CalendarAdapter(launcher, themedContext, dialogModel, rationaleShown)

    init {
        launcher.clockWidget.addTickListener(this)

        recyclerView.adapter = adapter
    }

    override fun onHidden() {
        launcher.clockWidget.removeTickListener(this)
        adapter.isHidden = true
        super.onHidden()
    }

    override fun onTick(time: Long) {
        // Prevent unneeded work for unused adapter
        if (model.calendarEvents.isEmpty()) {
            return
        }

        adapter.reloadItems()
    }
}
