/*
 * Builds a text report of app usage and shows it in a dialog. The report is built on the IO
 * dispatcher from every item's currentPriority. Apps are split into often, occasionally and rarely
 * used, and the used ones are listed in UsageComparator order, each line formatted by
 * AppUsageLabelFormatter. The dialog is shown only after the whole string exists, back in the
 * caller's context.
 */
package dralalio.launcher.util

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.purchase.AppShortcut

class UsageDumpCoroutine(private val host: LauncherHost) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val message = withContext(Dispatchers.IO) {
            val allApps = host.itemModel.getItems()
            // Apps without any recorded usage count as rarely used
            val appsWithPriority = allApps.filter { it.currentPriority != 0 }.sortedWith(UsageComparator())
            // The threshold is 3.5% of the summed priority, truncated: a total of 1000 gives 35,
            // so only apps above 35 count as often used.
            val oftenUsageThreshold = (allApps.sumOf { it.currentPriority } * 0.035f).toInt() // MostUsedApps.minUsage in rank units
            val oftenUsedCount = appsWithPriority.count { it.currentPriority > oftenUsageThreshold }
            appsWithPriority.joinToString("\n",
                    prefix = "Number of ... used apps: \n" +
                            "often: $oftenUsedCount \n" +
                            "occasionally: ${appsWithPriority.size - oftenUsedCount}\n" +
                            "rarely: ${allApps.size - appsWithPriority.size}\n\n" +
                            "At least occasionally used (usage > $oftenUsageThreshold means often used):\n",
                    transform = AppUsageLabelFormatter)
        }
        val checkboxText = host.context.getString(R.string.alert_dont_show_again_checkbox)
        host.dialogManager.show { it.apply {
            setTitleRes(R.string.title_usage_dump)
            setButtons(checkboxText)
            setMessage(message)
            setPositiveButtonRes(R.string.alert_btn_dump_launcher_conditions,
                callback = { _, _ -> UrlOpener.open(host.context, message, checkboxText, checkboxText) }
            )
        } }
    }

    /**
     * Formats each listed app as its label with its priority in parentheses, such as "Mail (40)".
     */
    private object AppUsageLabelFormatter : (AppShortcut) -> CharSequence {
        override fun invoke(app: AppShortcut): CharSequence = "${app.label} (${app.currentPriority})"
    }
}
