/*
 * Fills a preview view with the clock widget's text and date, the first weather option's
 * temperature and icon, and a line made from the first onboarding event, which starts invisible
 * and is faded in by a coroutine launched on the content view.
 */
package app.purchase

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EventRowBinder(
    private val dialog: EnableHomeEventsDialogLambda
) : (DialogContentView, View) -> Unit {

    override fun invoke(contentView: DialogContentView, view: View) {
        val clockText = view.findViewById<TextView>(R.id.clock_text)
        val dateText = view.findViewById<TextView>(R.id.date_text)
        val weatherContainer: View = view.findViewById<ImageView>(R.id.container_weather)
        val conditionText = view.findViewById<TextView>(R.id.condition_text)
        val eventsText = view.findViewById<TextView>(R.id.events_text)
        // Only the first weather option is used, and first() throws if buildOptions yields none.
        val weather = contentView.launcher.weather.buildOptions().first()
        val clock = dialog.manager.host.clockWidget
        clockText.text = clock.getCurrentText()
        clockText.typeface = contentView.launcher.fontManager.fontSet.displayTypeface
        dateText.text = clock.currentDate()
        val label: CharSequence? = weather.getDisplayTemperature()
        // A null or empty temperature hides the label with GONE, so it takes no space.
        if (!label.isNullOrEmpty()) {
            conditionText.visibility = View.VISIBLE
            conditionText.text = label
        } else {
            conditionText.visibility = View.GONE
        }
        weatherContainer.findViewById<AppCompatImageView>(ResIds.weatherIcon)
            .setImageDrawable(weather.getIcon(view.context))
        val eventList = dialog.manager.onboardingEventList
        val yp = CalendarWindow(view.context, clock, eventList.take(1), Long.MAX_VALUE)
        // The event line is the window's title followed by the current time as formatted by
        // formatTime.
        val concat = "${yp.title}${yp.formatTime(System.currentTimeMillis())}"
        eventsText.visibility = View.VISIBLE
        // Kept VISIBLE at alpha 0, the text holds its place in the layout until the delayed
        // fade-in.
        eventsText.alpha = 0.0f
        eventsText.text = concat
        // Reveal the sample event shortly after the dialog appears
        contentView.launch {
            // The delay suspends the coroutine, so the 800 ms wait does not block the thread.
            delay(800L)
            ActivityOptionsHelper.fadeInAnimator(eventsText)
        }
    }
}
