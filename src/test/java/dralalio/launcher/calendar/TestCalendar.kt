package dralalio.launcher.calendar

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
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

/** The calendar provider of the tests: calendars and event instances in an in-memory database. */
class TestCalendarProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE calendars (_id INTEGER, calendar_displayName TEXT, calendar_color INTEGER, account_name TEXT)")
        execSQL("CREATE TABLE instances (event_id INTEGER, title TEXT, begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, allDay INTEGER, calendar_id INTEGER, eventLocation TEXT, displayColor INTEGER, selfAttendeeStatus INTEGER)")
    }

    override fun onCreate() = true

    /** `calendars`, or `instances/when/<begin>/<end>`: the instances that overlap that span. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val path = uri.pathSegments
        val span = if (path[0] == "instances") "begin < ${path[3]} AND end > ${path[2]}" else "1"
        return db.query(path[0], projection, listOfNotNull(selection, span).joinToString(" AND ") { "($it)" }, args, null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

object TestCalendar {
    const val HOUR = 3_600_000L
    private lateinit var provider: TestCalendarProvider

    /** Registers the provider under the calendar's authority; [grant]: with READ_CALENDAR. */
    fun install(grant: Boolean = true) {
        val info = ProviderInfo().apply { authority = CalendarContract.AUTHORITY }
        provider = Robolectric.buildContentProvider(TestCalendarProvider::class.java).create(info).get()
        if (grant) grant()
    }

    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)

    fun calendar(id: Long, name: String, account: String) {
        provider.db.execSQL("INSERT INTO calendars VALUES (?, ?, 0, ?)", arrayOf(id, name, account))
    }

    /** A timed event instance; [declined]: the user declined it. */
    fun event(id: Long, title: String, begin: Long, end: Long, calendarId: Long = 1, declined: Boolean = false) {
        fun day(t: Long) = Time.getJulianDay(t, TimeZone.getDefault().getOffset(t) / 1000L)
        provider.db.execSQL(
            "INSERT INTO instances VALUES (?, ?, ?, ?, ?, ?, 0, ?, '', 0, ?)",
            arrayOf(id, title, begin, end, day(begin), day(end), calendarId, if (declined) 2 else 1)
        )
    }

    /** The home page's clock card row, made and bound as HomeAdapter does, shown over [activity]. */
    fun clockCard(activity: HomeActivity): RecyclerView {
        val host = activity.appComponent()
        val rows = RecyclerView(activity)
        rows.layoutManager = LinearLayoutManager(activity)
        rows.adapter = HomeAdapter(host).apply { submitItems(listOf(ClockSettingsItem(host, true, true, false, 0)), false) }
        activity.addContentView(rows, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        HomeUi.advance(500)
        return rows
    }

    /** The views of the dialog [activity] shows. */
    fun dialogView(activity: HomeActivity): ViewGroup = (activity.getDialog() as BaseDialog<*>).rootView

    /** The card's holder now (a card bound anew may get a new one). */
    val RecyclerView.card get() = findViewHolderForAdapterPosition(0) as ClockItemViewHolder
}
