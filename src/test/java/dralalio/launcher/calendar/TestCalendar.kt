package dralalio.launcher.calendar

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.text.format.Time
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.ClockItemViewHolder
import app.purchase.ClockSettingsItem
import app.purchase.HomeAdapter
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeUi
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** Calendars and event instances in an in-memory database. */
class TestCalendarProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE calendars (_id, calendar_displayName, calendar_color, account_name)")
        execSQL("CREATE TABLE instances (event_id, title, begin, end, startDay, endDay, allDay, calendar_id, eventLocation, displayColor, selfAttendeeStatus)")
    }

    override fun onCreate() = true

    /** `calendars`, or `instances/when/<begin>/<end>`: those in the span. */
    override fun query(uri: Uri, cols: Array<String>?, where: String?, args: Array<String>?, order: String?): Cursor {
        val path = uri.pathSegments
        val span = if (path[0] == "instances") "begin < ${path[3]} AND end > ${path[2]}" else "1"
        return db.query(path[0], cols, "(${where ?: 1}) AND $span", args, null, null, order)
    }

    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

const val HOUR = 3_600_000L
private lateinit var provider: TestCalendarProvider

/** [grant]: with READ_CALENDAR. */
fun installCalendar(grant: Boolean = true) {
    val info = ProviderInfo().apply { authority = CalendarContract.AUTHORITY }
    provider = Robolectric.buildContentProvider(TestCalendarProvider::class.java).create(info).get()
    if (grant) grant()
}

fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)

fun calendar(id: Long, name: String, account: String) {
    provider.db.execSQL("INSERT INTO calendars VALUES (?, ?, 0, ?)", arrayOf(id, name, account))
}

fun event(id: Long, title: String, begin: Long, end: Long, calendarId: Long = 1, declined: Boolean = false) {
    fun day(t: Long) = Time.getJulianDay(t, TimeZone.getDefault().getOffset(t) / 1000L)
    provider.db.execSQL(
        "INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?, 0, ?, '', 0, ?)",
        arrayOf(id, title, begin, end, day(begin), day(end), calendarId, if (declined) 2 else 1)
    )
}

/** The clock card, made and bound as HomeAdapter does, over [activity]. */
fun clockCard(activity: HomeActivity): RecyclerView {
    val host = activity.appComponent()
    val rows = RecyclerView(activity)
    rows.layoutManager = LinearLayoutManager(activity)
    rows.adapter = HomeAdapter(host).apply { submitItems(listOf(ClockSettingsItem(host, true, true, false, 0)), false) }
    activity.addContentView(rows, ViewGroup.LayoutParams(-1, -2))
    HomeUi.advance(500)
    return rows
}

fun dialogView(activity: HomeActivity): ViewGroup = (activity.getDialog() as BaseDialog<*>).rootView

/** Taps the date and at-a-glance line: the dialog it opens. */
fun tapLine(activity: HomeActivity, rows: RecyclerView): ViewGroup {
    rows.card.contentView.performClick()
    HomeUi.advanceUntil { activity.getDialog() != null }
    HomeUi.advance(1000)
    return dialogView(activity)
}

/** The holder now (bound anew, it may be another). */
val RecyclerView.card get() = findViewHolderForAdapterPosition(0) as ClockItemViewHolder
val RecyclerView.time get() = card.titleView.text.toString()

/** [drain]: drops those started before. */
fun nextStarted(drain: Boolean = false): Intent? = shadowOf(RuntimeEnvironment.getApplication()).run {
    if (drain) while (nextStartedActivity != null) Unit
    nextStartedActivity
}
