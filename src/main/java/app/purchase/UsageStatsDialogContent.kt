package app.purchase

import android.content.Context
import android.text.format.DateUtils
import dralalio.launcher.dialog.ConfirmDialog

/**
 * The yearly usage summary (UsageDialogFactory, secret command "2020"): how often items were opened in [year],
 * the span of the recorded launches ([from] to [to], within [minDate]..[maxDate]) and the most opened items.
 */
class UsageStatsDialogContent(
    context: Context,
    to: Long,
    from: Long,
    maxDate: Long,
    minDate: Long,
    year: Int,
    count: Int,
    topApps: List<UsageDialogFactory.TopAppInfo>
) : ConfirmDialog(context, true, { builder ->
    val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR
    val span = DateUtils.formatDateRange(context, from.coerceIn(minDate, maxDate), to.coerceIn(minDate, maxDate), flags)
    val text = StringBuilder()
        .append("Opened $count times ($span)")
    topApps.forEachIndexed { index, app ->
        text.append("\n").append(index + 1).append(". ").append(app.itemInfo.label).append(": ").append(app.openCount)
    }
    builder.title = "Your $year"
    builder.setMessage(text)
    builder.setPositiveAction()
})
