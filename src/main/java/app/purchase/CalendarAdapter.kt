/*
 * Builds the calendar sheet's rows: day headers with optional daily weather, one hourly forecast
 * strip, event rows (multi-day events split into one row per day) and action buttons. reloadItems
 * reads hourly points, daily points and events from CalendarDialogModel, turns them into Item
 * objects and hands them to the SortedItems list. Order comes from Item.compareTo: day first, then
 * ItemType ordinal, then type-specific tiebreaks. createViewHolder maps each layout id to a
 * holder. Launching an intent or opening an event registers a one-shot home listener that
 * refreshes and reloads five seconds later, unless updatePending is set.
 */
package app.purchase

import android.Manifest.permission
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.provider.CalendarContract
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.RelativeTimeFormatter
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.weather.DailyWeatherDataPoint
import dralalio.launcher.weather.HostContext as ForecastAdapter
import dralalio.launcher.weather.HourlyWeatherDataPoint
import dralalio.launcher.weather.WeatherFormatter
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CalendarAdapter(private val core: LauncherHost, private val context: Context, private val weatherData: CalendarDialogModel, private val showPermissionButton: Boolean) : BaseItemAdapter<CalendarAdapter.Item>(Item::class.java) {

	/**
	 * Declaration order is the sort order within a day, because Item.compareTo subtracts ordinals:
	 * header, hourly strip, events, then buttons.
	 */
	enum class ItemType {
		HEADER, HOURLY_WEATHER, EVENT, BUTTON
	}

	/**
	 * Example: a header and an event on the same day compare as HEADER (0) minus EVENT (2) = -2,
	 * so the header sorts first.
	 */
	abstract class Item(val dayKey: DayKey, private val type: ItemType) : SortedItems.Item<Item> {
		override fun compareTo(other: Item): Int {
			val result = dayKey.compareTo(other.dayKey)
			if (result != 0) {
				return result
			}

			return type.ordinal - other.type.ordinal
		}

		constructor(timestamp: Long, type: ItemType) : this(DayKey(timestamp), type)
	}

	/**
	 * This row carries no data of its own. It matches any item for identity and never matches in
	 * contents, so each replace treats it as changed.
	 */
	class HourlyItem(timestamp: Long) : Item(timestamp, ItemType.HOURLY_WEATHER) {
		override fun viewType() = R.layout.item_calendar_hr
		override fun areContentsTheSame(other: Item) = false
		override fun areItemsTheSame(other: Item) = true
	}

	/**
	 * Holds a calendar day in the default time zone and compares year first, then day of year.
	 * DayKey(Long.MAX_VALUE) lands on a year far beyond any real date, so rows keyed on it sort
	 * after every real day.
	 */
	class DayKey(timestamp: Long) : Comparable<DayKey> {
		private val year: Int
		private val dayOfYear: Int

		init {
			val calendar = Calendar.getInstance()
			calendar.timeInMillis = timestamp
			dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
			year = calendar.get(Calendar.YEAR)
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) {
				return true
			}
			if (other !is DayKey) {
				return false
			}
			return dayOfYear == other.dayOfYear && year == other.year
		}

		/**
		 * Uses the same two fields as equals, so equal keys hash alike.
		 */
		override fun hashCode(): Int {
			var result = dayOfYear
			result = 31 * result + year
			return result
		}

		override fun compareTo(other: DayKey): Int {
			val result = year - other.year
			if (result != 0) {
				return result
			}

			return dayOfYear - other.dayOfYear
		}
	}

	/**
	 * Equality and hashing use only dayKey. The HashSet in reloadItems therefore keeps whichever
	 * header for a day was added first.
	 */
	inner class HeaderItem(timestamp: Long, private val point: DailyWeatherDataPoint? = null) : Item(timestamp, ItemType.HEADER) {
		val timeMillis = timestamp
		/**
		 * Title, subtitle and icon are computed once, at construction. The relative subtitle
		 * reflects the time of the last reload until the next one.
		 */
		val title = core.timeFormatter.formatDate(timestamp)
		val subtitle = RelativeTimeFormatter(context, timestamp, true).text
		val headerText = buildHeaderText()
		val icon: Drawable? = point?.icon?.let { context.getDrawable(WeatherFormatter.getDailyIconResourceId(it)) }

		override fun equals(other: Any?): Boolean {
			if (this === other) {
				return true
			}

			if (other !is HeaderItem) {
				return false
			}

			return dayKey == other.dayKey
		}

		override fun hashCode(): Int {
			return dayKey.hashCode()
		}

		override fun viewType(): Int {
			return R.layout.item_calendar_header
		}

		override fun areItemsTheSame(other: Item): Boolean {
			return other is HeaderItem && dayKey == other.dayKey
		}

		override fun areContentsTheSame(other: Item): Boolean {
			// Throws IllegalArgumentException for a non-header. It relies on contents only being
			// compared after areItemsTheSame has matched two headers.
			require(other is HeaderItem)
			return title == other.title && subtitle == other.subtitle && headerText == other.headerText
		}

		private fun buildHeaderText(): CharSequence? {
			if (point == null) {
				return null
			}

			// Without a daily point there is no detail text. Otherwise the text is the high and
			// low temperatures joined by " / ".
			return WeatherFormatter.formatTemperature(point.temperatureHigh) + " / " + WeatherFormatter.formatTemperature(point.temperatureLow)
		}
	}

	/**
	 * The defaults describe a whole event: start as the row time, the title as label, and times
	 * only for events that are not all-day. reloadItems overrides these for each day of a split
	 * event.
	 */
	class EventItem(private val launcher: Launcher, private val event: CalendarEvent, timestamp: Long = event.startMillis, val label: String? = event.title, startTime: Long? = if (!event.isAllDay()) event.startMillis else null, endTime: Long? = if (!event.isAllDay()) event.endMillis else null) : Item(timestamp, ItemType.EVENT) {
		val timestamp = timestamp
		val accent = event.color
		/**
		 * True whenever a start or an end time was passed. A one-day timed event has both; an
		 * all-day event or a middle day of a split event has neither.
		 */
		private val multiDay = startTime != null || endTime != null
		val detail = buildDetail(event.description, startTime, endTime)

		init {
			// Created for its side effects only
			EventColor(launcher.context, accent)
		}

		/**
		 * With no times, detail is just the description, or null if it is blank. Otherwise it is
		 * the start time, " - " and the end time when present, then " • " and the time relative to
		 * the start, then a newline and the description.
		 */
		private fun buildDetail(description: String?, startTime: Long?, endTime: Long?): String? {
			val hasDescription = !LabelCleaner.isBlank(description)
			if (!multiDay) {
				return if (hasDescription) {
					description
				} else {
					null
				}
			}

			return buildString {
				val formatter = launcher.timeFormatter
				if (startTime != null) {
					append(formatter.formatTime(startTime))
				}
				if (endTime != null) {
					append(" - ")
					append(formatter.formatTime(endTime))
				}
				if (startTime != null) {
					val relativeTime = RelativeTimeFormatter(launcher.context, startTime)
					append(" • ")
					append(relativeTime.text)
				}
				if (hasDescription) {
					append('\n')
					append(description)
				}
			}
		}

		fun open(context: Context, view: View) {
			event.open(context, view)
		}

		override fun viewType(): Int {
			return R.layout.item_calendar_event
		}

		override fun areItemsTheSame(other: Item): Boolean {
			return other is EventItem && event.id == other.event.id
		}

		/**
		 * Ties within a day and type are broken in order. Rows without times come first, because
		 * false sorts before true; then by row timestamp; then by event id.
		 */
		override fun compareTo(other: Item): Int {
			val dayResult = super.compareTo(other)
			if (dayResult != 0) {
				return dayResult
			}

			// A zero from super means same day and same type, so the other row is an event.
			require(other is EventItem)
			val multiDayResult = multiDay.compareTo(other.multiDay)
			if (multiDayResult != 0) {
				return multiDayResult
			}

			val renderResult = timestamp.compareTo(other.timestamp)
			if (renderResult != 0) {
				return renderResult
			}

			return event.id.compareTo(other.event.id)
		}

		override fun areContentsTheSame(other: Item): Boolean {
			require(other is EventItem)
			return label == other.label && detail == other.detail
		}
	}

	/**
	 * A zero string id means no text: titleText and descriptionText are resolved only for non-zero
	 * ids, unless text is passed directly. viewType picks the layout and therefore the holder.
	 */
	class ButtonItem(context: Context, dayKey: DayKey, iconResId: Int, @StringRes private val title: Int, val titleText: CharSequence? = if (title != 0) context.getText(title) else null, @StringRes private val description: Int = 0, val descriptionText: CharSequence? = if (description != 0) context.getText(description) else null, private val spanSize: Int, private val viewType: Int = R.layout.item_calendar_button, val click: (View) -> Unit) : Item(dayKey, ItemType.BUTTON) {
		val icon: Drawable? = context.getDrawable(iconResId)

		/**
		 * Among buttons on the same day, the smaller spanSize sorts first. On the far-future key,
		 * the permission or weather button (1) comes before the sync row (2).
		 */
		override fun compareTo(other: Item): Int {
			val result = super.compareTo(other)
			if (result != 0) {
				return result
			}

			require(other is ButtonItem)
			return spanSize - other.spanSize
		}

		override fun viewType() = viewType
		/**
		 * Identity rests only on the title and description resource ids. Contents always count as
		 * equal, so a button matched by id is not rebound for changed text.
		 */
		override fun areItemsTheSame(other: Item) = other is ButtonItem && title == other.title && description == other.description
		override fun areContentsTheSame(other: Item) = true
	}

	inner class ButtonViewHolder(itemView: View) : BaseItemViewHolder<ButtonItem>(itemView) {
		private val title = itemView.findViewById<TextView>(R.id.title)
		/**
		 * Nullable because not every button layout has a description view. bind then skips it.
		 */
		private val description = itemView.findViewById<TextView?>(R.id.description)
		private val icon = itemView.findViewById<ImageView>(R.id.icon)

		init {
			setOnClick(this, itemView) { view, item ->
				item.click(view)
			}
		}

		override fun bind(item: ButtonItem) {
			title.setTextOrGone(item.titleText)
			description?.setTextOrGone(item.descriptionText)
			icon.setImageDrawable(item.icon)
		}
	}

	inner class HeaderViewHolder(itemView: View) : BaseItemViewHolder<HeaderItem>(itemView) {
		private val title = itemView.findViewById<TextView>(R.id.date)
		private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
		private val detail = itemView.findViewById<TextView>(R.id.detail)
		private val icon = itemView.findViewById<ImageView>(R.id.icon)

		init {
			// Opens the calendar at the header's day through launchIntent, which also schedules a
			// reload on returning home.
			setOnClick(this, itemView) { view, item ->
				val intent = core.calendarManager.buildViewTimeIntent(item.timeMillis)
				launchIntent(intent, view)
			}
		}

		override fun bind(item: HeaderItem) {
			title.text = item.title
			subtitle.text = item.subtitle
			detail.setTextOrGone(item.headerText)
			icon.visibility = if (item.icon == null) View.GONE else View.VISIBLE
			icon.setImageDrawable(item.icon)
		}
	}

	inner class HourlyViewHolder(itemView: View) : BaseItemViewHolder<HourlyItem>(itemView) {
		private val recyclerView: RecyclerView = itemView.findViewById(R.id.list)

		/**
		 * The nested adapter is created once per holder. bind refreshes it from the adapter-wide
		 * hourlyForecast, since HourlyItem holds no forecast itself.
		 */
		init {
			val adapter = ForecastAdapter(R.layout.item_calendar_hr_weather, weatherData.weatherProvider)
			adapter.updateItems(hourlyForecast)
			recyclerView.adapter = adapter
		}

		override fun bind(item: HourlyItem) {
			(recyclerView.adapter as ForecastAdapter).updateItems(hourlyForecast)
		}
	}

	inner class EventViewHolder(itemView: View) : BaseItemViewHolder<EventItem>(itemView) {
		private val title = itemView.findViewById<TextView>(R.id.title)
		private val time = itemView.findViewById<TextView>(R.id.description)
		private val accent = itemView.findViewById<ImageView>(R.id.icon)

		override fun bind(item: EventItem) {
			title.text = item.label
			with(time) {
				val desc = item.detail
				if (!desc.isNullOrEmpty()) {
					visibility = View.VISIBLE
					setText(desc)
				} else {
					visibility = View.GONE
				}
			}
			// The listener is reset on every bind so it captures the current item. After opening
			// the event, a reload is scheduled for the return home.
			itemView.setOnClickListener { view ->
				item.open(itemView.context, view)
				refreshOnReturnHome()
			}
			val itemAccent = item.accent
			// An event color of 0 counts as no color and falls back to the default accent.
			val accentColor = if (itemAccent == 0) this@CalendarAdapter.accentColor else itemAccent
			ImageViewCompat.setImageTintList(accent, ColorStateList.valueOf(accentColor))
		}
	}
	var hourlyForecast: Array<ForecastAdapter.ForecastItem> = emptyArray()
		private set
	private val locale = Locale.getDefault()
	val accentColor = ColorHelper.getColor(context, R.color.default_accent_color)
	/**
	 * lastUpdateTime and today are reset at each reload; today keys the add-event button.
	 */
	private var lastUpdateTime = System.currentTimeMillis()
	private var today = DayKey(lastUpdateTime)
	private var updatePending = false

	/** The sorted rows shown. */
	private val itemList: SortedItems<Item> get() = items

	/** Set when the sheet is hidden (CalendarPermissionDialog.onHide): the reload on returning home is then skipped. */
	var isHidden: Boolean
		get() = updatePending
		set(value) {
			updatePending = value
		}

	/** A click on [view] calls [listener] with the row [holder] shows. */
	private fun <I : Item> setOnClick(holder: BaseItemViewHolder<I>, view: View, listener: (View, I) -> Unit) = bindClickListener(holder, view, listener)

	/**
	 * Must stay after the property initializers above. Kotlin runs them in order, and reloadItems
	 * uses hourlyForecast, locale and the other fields.
	 */
	init {
		reloadItems()
	}

	/**
	 * Shares one flag with isHidden.
	 */
	fun setUpdatePending(pending: Boolean) {
		updatePending = pending
	}

	fun isUpdatePending(): Boolean {
		return updatePending
	}

	/**
	 * Each call adds a new listener. The started flag keeps repeated onStart calls from launching
	 * more than one delayed reload. After five seconds the listener removes itself and refreshes
	 * core.
	 */
	private fun refreshOnReturnHome() {
		val listener = object : HomeEvents.ScrollActionCallback {
			private var started = false

			override fun onStart(time: Long) {
				if (started) {
					return
				}
				started = true
				val listener = this
				core.launch {
					delay(5000)
					core.lifecycle.homeEvents.removeListener(listener)
					core.refresh()

					// Checked after the delay, so marking the sheet hidden within those five
					// seconds skips the reload.
					if (!isUpdatePending()) {
						weatherData.refreshCalendarEvents()
						reloadItems()
					}
				}
			}

			override fun onStop() {
			}
		}

		core.lifecycle.homeEvents.addListener(listener)
	}

	fun reloadItems() {
		lastUpdateTime = System.currentTimeMillis()
		today = DayKey(lastUpdateTime)
		hourlyForecast = buildForecast(weatherData.hourlyPoints())

		val eventItems = ArrayList<EventItem>()
		for (event in weatherData.calendarEvents()) {
			val allDay = event.isAllDay()
			// An event with a dayCount of 0 gets a single row built from the event's own defaults.
			if (event.dayCount() == 0) {
				eventItems.add(EventItem(core, event))
				continue
			}
			// Multi-day events get one item for each day from today on
			val calendar = Calendar.getInstance()
			// startOfToday is the cutoff: days before it are skipped but still counted. Example:
			// dayCount 2 gives dayTotal 3. If the event began yesterday, only the "(2/3)" and
			// "(3/3)" rows remain.
			calendar.resetToStartOfDay()
			val startOfToday = calendar.timeInMillis
			calendar.timeInMillis = event.startMillis
			val lastDayIndex = event.dayCount()
			val dayTotal = lastDayIndex + 1
			for (dayIndex in 0 until dayTotal) {
				val startTime = calendar.timeInMillis
				if (startTime >= startOfToday) {
					val title = "${event.title} (${dayIndex + 1}/$dayTotal)"
					// Only the first day shows the start time and only the last day shows the end
					// time. All-day events show neither, so middle days carry just the
					// description.
					val multiDayStartTime = if (!allDay && dayIndex == 0) event.startMillis else null
					val multiDayEndTime = if (!allDay && dayIndex == lastDayIndex) event.endMillis else null
					eventItems.add(EventItem(core, event, startTime, title, multiDayStartTime, multiDayEndTime))
				}
				// The calendar moves forward one day between iterations, keeping the event's time
				// of day.
				if (dayIndex != lastDayIndex) {
					calendar.add(Calendar.DAY_OF_YEAR, 1)
				}
			}
		}
		// Keyed on today with the BUTTON type, so it sorts after all of today's headers, forecast
		// and events.
		val addEventButton = ButtonItem(context, today, R.drawable.ic_fluent_add_20_regular, R.string.calendar_add_event, spanSize = 0, click = { view ->
			val intent = Intent(Intent.ACTION_INSERT)
			intent.setData(CalendarContract.Events.CONTENT_URI)
			launchIntent(intent, view)
		})

		// One header per day. Daily-weather headers go in first, so they win over plain headers
		// for today and for event days.
		val headerItems = HashSet<HeaderItem>()
		for (point in weatherData.dailyPoints()) {
			headerItems.add(HeaderItem(point.timestamp, point))
		}
		headerItems.add(HeaderItem(lastUpdateTime))
		for (eventItem in eventItems) {
			headerItems.add(HeaderItem(eventItem.timestamp))
		}

		val items = ArrayList<Item>()
		// The hourly strip appears only when the forecast has points. Its today key places it
		// right after today's header.
		if (hourlyForecast.isNotEmpty()) {
			items.add(HourlyItem(lastUpdateTime))
		}
		// The add-event button is hidden while the permission button is offered.
		if (!showPermissionButton) {
			items.add(addEventButton)
		}
		items.addAll(headerItems)
		items.addAll(eventItems)
		items.addAll(buildBottomButtons())
		itemList.replaceAll(items)
	}

	private fun buildForecast(hourlyPoints: List<HourlyWeatherDataPoint>): Array<ForecastAdapter.ForecastItem> {
		// The hour skeleton follows the 12/24-hour setting, and getBestDateTimePattern localizes
		// it.
		val pattern = if (DateFormat.is24HourFormat(context)) {
			"H"
		} else {
			"hh"
		}
		val timeFormat = DateFormat.getBestDateTimePattern(locale, pattern)
		return Array(hourlyPoints.size) { i ->
			val point = hourlyPoints[i]
			val weatherText = StringBuilder().apply {
				append(WeatherFormatter.formatTemperature(point.temperature))
				WeatherFormatter.formatPrecipitation(point.precipProbability)?.let {
					append(' ')
					append(it)
				}
			}
			val timestamp = point.timestamp
			// The first point is labeled "now"; the rest show the formatted hour.
			val time = if (i == 0) {
				context.getString(R.string.now)
			} else {
				DateFormat.format(timeFormat, timestamp)
			}
			ForecastAdapter.ForecastItem(timestamp, weatherText, time, point.icon?.let { context.getDrawable(WeatherFormatter.getIconResourceId(it)) })
		}
	}

	private fun buildBottomButtons(): List<ButtonItem> {
		// Offered only when showPermissionButton is set. The far-future key places it after all
		// days.
		val locationButton = if (showPermissionButton) {
			ButtonItem(context, DayKey(Long.MAX_VALUE), R.drawable.ic_fluent_calendar_suggested_20_regular, R.string.calendar_permission, spanSize = 1, click = {
				core.launch {
					// A grant refreshes core, and DENIED_FOREVER opens the app settings. Any other
					// result does nothing.
					when (core.permissionManager.requestPermission(permission.READ_CALENDAR)) {
						PermissionResult.GRANTED -> core.refresh()
						PermissionResult.DENIED_FOREVER -> core.calendarManager.openAppSettings()
						else -> {
							/* no-op */
						}
					}
				}
			})
		} else null

		val dayKey = DayKey(Long.MAX_VALUE)

		// Shown only when no location is saved and no permission button exists. One of three
		// variants is picked at random on each reload.
		val weatherButton = if (!core.weather.hasSavedLocation() && locationButton == null) {
			val clickListener: (View) -> Unit = {
				core.weather.chooseDynamicLocation(it, Feature.FEATURE_PREVIEW)
			}

			when (Random().nextInt(3)) {
				0 -> ButtonItem(context, dayKey, R.drawable.ic_fluent_radio_button_20_regular, R.string.calendar_weather_0, descriptionText = core.weather.promoText, spanSize = 1, viewType = R.layout.item_calendar_hr_sync_text, click = clickListener)
				1 -> ButtonItem(context, dayKey, R.drawable.ic_fluent_power_button_20_regular, R.string.calendar_weather_1, descriptionText = core.weather.promoText, spanSize = 1, viewType = R.layout.item_calendar_hr_sync_text, click = clickListener)
				else -> ButtonItem(context, dayKey, R.drawable.ic_fluent_media_pause_20_regular, R.string.calendar_weather_2, descriptionText = core.weather.promoText, spanSize = 1, viewType = R.layout.item_calendar_hr_sync_text, click = clickListener)
			}
		} else null

		// The sync row is always present. Both of its ids are 0, so it has no title or description
		// text, and spanSize 2 sorts it last.
		val syncText = ButtonItem(context, DayKey(Long.MAX_VALUE), R.drawable.ic_fluent_arrow_sync_20_regular, 0, description = 0, spanSize = 2, viewType = R.layout.item_calendar_sync_text, click = { view ->
			val intent = core.calendarManager.buildCalendarIntent()
			launchIntent(intent, view)
		})
		return listOfNotNull(locationButton, weatherButton, syncText)
	}

	/**
	 * Adds flags and source bounds, then starts the activity with options from the view, or
	 * default options when none come from it.
	 */
	private fun launchIntent(intent: Intent, view: View) {
		intent.addLaunchFlags()
		intent.sourceBounds = getScreenBounds(view)

		val options = ActivityOptionsHelper.fromView(view) ?: ActivityOptionsHelper.defaultOptions(context)

		try {
			context.startActivity(intent, options)
		} catch (e: ActivityNotFoundException) {
			ErrorReporter.logActivityNotFound(context)
		} catch (e: Exception) {
			ErrorReporter.reportError(context, e)
		}

		refreshOnReturnHome()
	}

	/**
	 * The three button layouts share ButtonViewHolder. Any other layout id throws
	 * SwitchCaseException.
	 */
	override fun createViewHolder(itemView: View, viewType: Int): BaseItemViewHolder<out Item> {
		return when (viewType) {
			R.layout.item_calendar_button, R.layout.item_calendar_sync_text, R.layout.item_calendar_hr_sync_text -> ButtonViewHolder(itemView)
			R.layout.item_calendar_event -> EventViewHolder(itemView)
			R.layout.item_calendar_header -> HeaderViewHolder(itemView)
			R.layout.item_calendar_hr -> HourlyViewHolder(itemView)
			else -> throw SwitchCaseException(viewType)
		}
	}
}
