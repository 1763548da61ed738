package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager

/**
 * The "show calendar events on the home screen" dialog (CalendarManager.showHomeEventsDialog): a sample clock,
 * weather and event row ([EventRowBinder]) and a button ([EnableHomeEventsClick]) that ends this onboarding step:
 * while [hasPromo] (unpaid) it offers the purchase, else it turns the events on (CALENDAR_EVENTS_ENABLED), or off
 * when [clearPreference] (the events are shown now).
 */
class EnableHomeEventsDialogLambda(
    val manager: CalendarManager,
    val hasPromo: Boolean,
    val clearPreference: Boolean
) : (ConfirmDialog.Builder) -> Unit {

    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.pro_onboarding_calendar_calendar_events)
        builder.setMessageRes(R.string.home_events_dialog_message)
        builder.setContent(R.layout.calendar_home_events_preview, EventRowBinder(this))
        if (hasPromo || clearPreference) builder.setNegativeButton(hasPromo, EnableHomeEventsClick(this))
        else builder.setPositiveButtonRes(R.string.pro_onboarding_calendar_enable_features, EnableHomeEventsClick(this))
    }
}

/** The sample events of the onboarding dialogs (CalendarManager.getOnboardingEvents). */
val CalendarManager.onboardingEventList: List<CalendarEvent> get() = getOnboardingEvents()

/** The message that there is no calendar to pick (CalendarManager.showCalendarPicker). */
object NoCalendarsDialogContent : (ConfirmDialog.Builder) -> Unit {
    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.no_calendars_title)
        builder.setMessageRes(R.string.no_calendars_message)
        builder.setNegativeButton(R.string.och_close)
    }
}

/** "Skip" in the calendar onboarding dialog: the step is done without the permission. */
object SkipOnboardingClick : (DialogContentView, View) -> Unit {
    override fun invoke(dialog: DialogContentView, view: View) {
        dialog.launcher.onboardingTasks.complete(2L)
        dialog.dismiss()
    }
}

/** A "skip" button that runs [callback]. */
fun ConfirmDialog.Builder.setNegativeButton(callback: (DialogContentView, View) -> Unit) =
    setNegativeButtonRes(R.string.calendar_onboarding_skip, callback = callback)

/** Shows the message dialog [content] sets up. */
fun DialogManager.showMessageDialog(content: (ConfirmDialog.Builder) -> Unit) = show(content)
