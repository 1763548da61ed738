/*
 * Home-view clock item. Binding fills in the holder's title and date lines from the launcher's
 * clock widget and shows or hides each line. It then stores, as the screen's bottom offset, how
 * far the item extends below its first visible line. A click on the alarm time opens the system
 * alarm list, and a click on the clock layout opens clock settings. A long-click on the layout is
 * consumed when the clock can be removed. Otherwise it opens the settings dialog when debug flags
 * are enabled.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.AlarmClock
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.settings.LauncherSettingsDialog
import dralalio.launcher.util.ActivityOptionsHelper

/**
 * Represents the clock widget on the home view.
 *
 * @property showTitle whether the title line of the clock widget is displayed.
 * @property showSubtitle whether the date line below the title is displayed.
 */
class ClockSettingsItem(
    ln: LauncherHost,
    private val showTitle: Boolean,
    private val showSubtitle: Boolean,
    isSecondary: Boolean,
    position: Int
) :
    QueryItem(ln, 2, 25769803777L, position),
    ClockSource {
  override val clockType: ClockType =
      if (isSecondary) ClockType.CLOCK_SECONDARY else ClockType.CLOCK

  override val position: Int = 0

  private val clockWidget = ln.clockWidget

  override fun toString(): String {
    return "DgvlzxaVQN0"
  }

  override fun bindViewHolder(holder: HomeAdapter.BaseViewHolder) {
    super.bindViewHolder(holder)

    val clockViewHolder = holder as ClockItemViewHolder

    if (showTitle) {
      clockViewHolder.titleView.text = clockWidget.getCurrentText()
    }
    clockViewHolder.titleView.visibility = if (showTitle) View.VISIBLE else View.GONE

    if (showSubtitle) {
      clockViewHolder.subtitleView.text = clockWidget.currentDate()
    }
    clockViewHolder.subtitleView.visibility = if (showSubtitle) View.VISIBLE else View.GONE

    clockViewHolder.bindExtras()

    val screenInfo = launcher().screenInfo
    // The offset runs from the top of the highest visible line to the item's bottom. For example,
    // an item 200 px tall with its title at top 40 gives 160. With no title, the content view's
    // top is used if the subtitle or footer shows, else the offset is 0.
    val bottomOffset =
        if (clockViewHolder.titleView.visibility == View.VISIBLE) {
          holder.itemView.height - clockViewHolder.titleView.top
        } else if (clockViewHolder.subtitleView.visibility == View.VISIBLE ||
            clockViewHolder.footerView.visibility == View.VISIBLE) {
          holder.itemView.height - clockViewHolder.contentView.top
        } else {
          0
        }
    screenInfo.bottomOffset = bottomOffset
  }

  override fun onClick(holder: HomeAdapter.BaseViewHolder, v: View) {
    super.onClick(holder, v)
    when (v.id) {
      R.id.alarm_time -> {
        val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
        val context = hostContext
        intent.addLaunchFlags()
        intent.sourceBounds = v.screenBounds
        // Falls back to default options when no bundle can be built from the clicked view.
        val options =
            ActivityOptionsHelper.makeOptionsBundle(v) ?: ActivityOptionsHelper.defaultOptions(context)
        // A missing alarm app gets its own message; any other failure goes to the generic error
        // report.
        try {
          context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
          ErrorHandler.showActivityNotFound(context)
        } catch (e: Exception) {
          ErrorHandler.reportError(context, e)
        }
      }
      R.id.clock_layout -> {
        launcher().settings.openClockSettings()
      }
    }
  }

  override fun onLongClick(holder: HomeAdapter.BaseViewHolder, v: View): Boolean {
    if (v.id == R.id.clock_layout && launcher().settings.canRemoveClock()) {
      return true
    } else if (DebugFlags.isDebugEnabled) {
      val dialog = LauncherSettingsDialog(launcher())
      launcher().dialogManager.showDialog(dialog)
      return true
    }
    return false
  }

  override fun equals(other: Any?): Boolean {
    return other is ClockSettingsItem
  }

  override fun hashCode(): Int {
    return super.hashCode()
  }
}
