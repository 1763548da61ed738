/*
 * Builds a calendar picker with one checkbox per source id under account subheaders and the ids in
 * next checked first; when a selection is reported, the ids of current left unchecked become the
 * calendar manager's filter.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog

internal class EventListBuilder(
    private val calendarManager: CalendarManager,
    private val sources: List<CalendarManager.EventSource>,
    private val next: List<Long>,
    private val current: List<Long>
) : (MultiChoiceDialog<Long>.Builder) -> Unit {

    override fun invoke(k: MultiChoiceDialog<Long>.Builder) {
        k.setTitle(R.string.config_calendars_title)
        k.setAllowEmptySelection()
        // A subheader is added only when the account differs from the previous source's, so
        // sources of one account must be adjacent to share one group.
        var lastAccount: String? = null
        for (index in sources.indices) {
            val accountName = sources[index].accountName
            // Start a new group whenever the account changes
            if (accountName != lastAccount) {
                k.addSubheader(accountName)
                lastAccount = accountName
            }
            val sourceName: CharSequence = sources[index].name
            // Calendars without a name of their own get the default label
            val name: CharSequence = if (sourceName.isEmpty() || sourceName == accountName) {
                calendarManager.context.getString(R.string.event_calendar_default)
            } else {
                sourceName
            }
            k.addCheckbox(sources[index].id, text = name)
            k.selectAll(next)
        }
        // The filter gets current minus selected: with current 1, 2, 3 and only 2 checked,
        // calendars 1 and 3 are passed.
        k.setSelectionCallback(false) { selected: Collection<Long> ->
            calendarManager.setCalendarFilter(current.subtract(selected))
        }
    }
}
