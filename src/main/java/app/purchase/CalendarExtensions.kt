package app.purchase

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import common.ViewUtils
import java.util.Calendar

// Small helpers the calendar sheet, the calendar event and the at-a-glance parts call as extensions.

/** Where this view is on the screen (e.g. an intent's source bounds). */
fun View.getScreenBounds(): Rect = ViewUtils.getScreenBounds(this)

/** Shows [text], or hides the view when there is none. */
fun TextView.setTextOrGone(text: CharSequence?) {
    if (text.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}

/** Sets the time of this calendar to midnight at the start of its day. */
fun Calendar.resetToStartOfDay() = clearTime(this)

/** Sets the time of this calendar to midnight at the start of its day. */
fun Calendar.clearTime() = clearTime(this)

/** The flags of an activity started from the launcher (see [addLaunchFlags]). */
fun Intent.addLaunchFlags(taskOnHome: Boolean = true): Intent = addLaunchFlags(this, taskOnHome)

/** Where [view] is on the screen (CalendarAdapter.launchIntent's source bounds). */
@JvmName("screenBoundsOf")
fun getScreenBounds(view: View): Rect = ViewUtils.getScreenBounds(view)

/** Where this view is on the screen (the source bounds of an activity started from it). */
val View.screenBounds: Rect @JvmName("screenBoundsOfView") get() = ViewUtils.getScreenBounds(this)

/** A description without text (null, empty or only blanks). */
fun LabelCleaner.isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

/** Where a purchase or an upgrade prompt was started from (CalendarAdapter's weather prompt). */
typealias Feature = EntryPoint

/** Ids of the views of the "events on home" preview row (EventRowBinder; layout calendar_home_events_preview). */
object ResIds {
    val weatherIcon: Int = dralalio.launcher.R.id.weather_icon
}

/** Colours from resources (CalendarAdapter's default accent colour). */
typealias ColorHelper = ResourceColors
