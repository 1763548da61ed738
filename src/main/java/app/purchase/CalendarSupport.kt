package app.purchase

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import common.ActivityHandler
import java.util.Calendar

// The calendar part of the launcher (CalendarManager, CalendarMonitor, the calendar sheet) calls some classes under
// other names than the ones they have in this tree; the names are joined here.

/** The outcome of a permission request (PermissionManager.requestPermission). */
typealias PermissionState = PermissionStatus
typealias PermissionResult = PermissionStatus

/** The calendar sheet's model (CalendarManager.showEventDialog). */
typealias CalendarEventDialog = CalendarDialogModel

/** Day arithmetic of the calendar queries (the plain functions of LauncherUtils). */
object CalendarIntents {
    /** The Julian day of [calendar]'s date, as the calendar provider's startDay/endDay columns count days. */
    fun toJulianDay(calendar: Calendar): Int = app.purchase.toJulianDay(calendar)

    /** Moves [calendar] to the start of its day. */
    fun clearTime(calendar: Calendar) = app.purchase.clearTime(calendar)
}

/** Colour resources (CalendarManager's sample events). */
typealias ResourceColors = common.ResourceHelper

/** List helpers of the calendar sheet's model. */
object ListUtils {
    /** [item] followed by [list]. */
    fun <T> prepend(list: List<T>, item: T): List<T> = listOf(item) + list

    /** Runs [action] on each item of a copy of [list], so [action] may change the list. */
    fun <T> forEachItem(list: List<T>, action: (T) -> Unit) = list.toList().forEach(action)
}

/**
 * Reads the rows of the Instances query of CalendarManager.getSimpleEvents (its eventProjection: event_id, title,
 * begin, end, startDay, endDay, allDay) into [list].
 */
class EventCursorReader(
    private val displayedCalendars: Int,
    private val list: MutableList<TimelineEvent>
) : (Cursor) -> Unit {
    override fun invoke(cursor: Cursor) {
        while (cursor.moveToNext()) {
            list += CalendarEvent(
                cursor.getLong(0),
                cursor.getString(1) ?: "",
                cursor.getLong(2),
                cursor.getLong(3),
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getInt(6) == 1,
                "",
                0,
                displayedCalendars
            )
        }
    }
}

/** Reads the rows of the Calendars query (_id, calendar_displayName, calendar_color, account_name) into [list]. */
class CalendarCursorReader(private val list: MutableList<CalendarManager.EventSource>) : (Cursor) -> Unit {
    override fun invoke(cursor: Cursor) {
        while (cursor.moveToNext()) {
            list += CalendarManager.EventSource(cursor.getLong(0), cursor.getString(1) ?: "", cursor.getString(3) ?: "")
        }
    }
}

/** A home tip card (the "grant calendar permission" tip of CalendarMonitor), offered through the prompt dispatcher. */
class TipProvider {
    interface Callback : PurchaseObserver {
        fun canShowTip(prompt: PromptType): Boolean

        fun createTip(prompt: PromptType, signatureKey: ActionItem2.SignatureKey): ActionItem2

        override fun shouldShow(type: PromptType): Boolean = canShowTip(type)

        override fun createItem(type: PromptType, key: ActionItem2.SignatureKey): ActionItem2 = createTip(type, key)
    }
}

/** Asks the prompt dispatcher to show (or drop) the card of [type], as [observer] now answers for it. */
fun EventBus.showPrompt(type: PromptType, observer: PurchaseObserver) = update(type, observer)

fun EventBus.show(type: PromptType, observer: PurchaseObserver) = update(type, observer)

fun EventBus.requestTip(type: PromptType, observer: PurchaseObserver) = update(type, observer)

/**
 * Hears the results the launcher's activities get; a denied permission is told to [onPermissionDenied] with
 * `permanent` true when the system will not ask again.
 */
interface PermissionDeniedListener : ActivityHandler.Listener {
    fun onPermissionDenied(activity: Activity, requestCode: Int, permission: String, permanent: Boolean): Boolean

    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean =
        !granted && onPermissionDenied(activity, requestCode, permission, !activity.shouldShowRequestPermissionRationale(permission))
}

/**
 * The calendar's one-time onboarding steps are bits of [OnboardingManager] (host `onboardingTasks`): 1 = the
 * PRO_ONBOARDING_CALENDAR card (bit 0 set: only while the purchase is active), 2 = the calendar onboarding dialog.
 */
fun OnboardingManager.isPending(task: Long): Boolean = shouldShow(task)

fun OnboardingManager.complete(task: Long) = addFlag(task)

/** What the device offers. */
class DeviceInfo(private val context: Context) {
    /** A feature the device may lack. */
    fun interface Support {
        fun isSupported(): Boolean
    }

    /** Calendar events can be read: a calendar provider is installed. */
    val calendarSupport = Support {
        context.packageManager.resolveContentProvider(CalendarContract.AUTHORITY, 0) != null
    }
}

/**
 * The purchase state as the calendar part reads it: [WeatherListener]s hear each change, [purchaseState] tells
 * whether the Pro features are still to be offered (`hasPromo`).
 */
class PurchaseHistory(private val model: PurchaseModel) {
    class WeatherEvent(val state: PurchaseModel.PurchaseState) {
        /** Not Pro: the calendar features come with a purchase offer. */
        val hasPromo: Boolean get() = !state.isPro()
    }

    interface WeatherListener {
        fun onStateChanged(event: WeatherEvent)
    }

    val purchaseState: WeatherEvent get() = WeatherEvent(model.getPurchaseState())

    private val adapters = HashMap<WeatherListener, PurchaseModel.PurchaseListener>()

    fun addListener(listener: WeatherListener, notifyNow: Boolean) {
        val adapter = object : PurchaseModel.PurchaseListener {
            override fun onPurchaseStateChanged(state: PurchaseModel.PurchaseState) = listener.onStateChanged(WeatherEvent(state))
        }
        synchronized(adapters) { adapters[listener] = adapter }
        model.addListener(adapter, notifyNow)
    }

    fun removeListener(listener: WeatherListener) {
        synchronized(adapters) { adapters.remove(listener) }?.let { model.removeListener(it) }
    }
}
