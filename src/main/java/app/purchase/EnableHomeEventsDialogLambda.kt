package app.purchase

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager

/**
 * The "show calendar events on the home screen" dialog (CalendarManager.refreshCalendarEvents): a sample clock,
 * weather and event row ([EventRowBinder]) and a button ([EnableHomeEventsClick]) that ends this onboarding step;
 * the button offers the purchase while [hasPromo]. [clearPreference]: the events are shown now and the button turns
 * them off.
 */
class EnableHomeEventsDialogLambda(
    val manager: CalendarManager,
    private val hasPromo: Boolean,
    val clearPreference: Boolean
) : (ConfirmDialog.Builder) -> Unit {

    /** The sample events of the preview row. */
    override fun invoke(builder: ConfirmDialog.Builder) {
        builder.setTitleRes(R.string.pro_onboarding_calendar_calendar_events)
        builder.setMessageRes(R.string.home_events_dialog_message)
        builder.setContent(R.layout.dialog_home_events_preview, EventRowBinder(this))
        builder.setNegativeButton(hasPromo, EnableHomeEventsClick(this))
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

/**
 * One event row (R.layout.item_calendar_event) outside the calendar sheet: the samples of the calendar onboarding
 * dialog. Binds as CalendarAdapter.EventViewHolder does.
 */
class EventItemHolder(private val itemView: View) {
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val time = itemView.findViewById<TextView>(R.id.description)
    private val accent = itemView.findViewById<ImageView>(R.id.icon)

    fun bind(item: CalendarAdapter.EventItem) {
        title.text = item.label
        time.setTextOrGone(item.detail)
        itemView.setOnClickListener { view -> item.open(view.context, view) }
        val accentColor = if (item.accent == 0) ResourceColors.getColor(itemView.context, R.color.default_accent_color) else item.accent
        ImageViewCompat.setImageTintList(accent, ColorStateList.valueOf(accentColor))
    }
}

/** The colour an event row is marked with: its calendar's, or the accent colour for 0. */
class EventColor(context: android.content.Context, color: Int) {
    val color: Int = if (color != 0) color else ResourceColors.getColor(context, R.color.default_accent_color)
}
