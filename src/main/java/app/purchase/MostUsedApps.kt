package app.purchase

import dralalio.launcher.core.AppContext

/**
 * Suggests the most-used apps and shortcuts, ranked from launch history.
 *
 * Launch history of the last month is read from the launcher database and weighted by
 * [DecayCalculator]. Launches closer together than [UPDATE_INTERVAL_MS] count only once;
 * each counted use adds its decay factor to the item's score and increments its use count.
 * An item is eligible when the setting is on, its score has reached [minUsage], it has been
 * used at least [MIN_USE_COUNT] times since [windowStart] and it is removable.
 *
 * [buildSuggestions] rebuilds the scores from the history window, stores usage counters and
 * ranks in the database, and returns the eligible items that are not hidden (rank descending)
 * together with the scaled total usage weight.
 */
class MostUsedApps(private val host: AppContext) {

    /** Usage statistics and ranking state for one launchable item. */
    inner class AppUsage(val item: ItemInfo) {
        var useCount = 0
            private set
        var score = 0f
            private set
        var rank = 0
            private set
        private var nextUpdate = 0L

        fun recordUsage(timeMs: Long) {
            // Uses within ten minutes after a counted one are dropped. usageWeight sums the
            // factors across all items.
            if (timeMs >= nextUpdate) {
                // daysSince returns months since windowStart, so this is the fraction of a month
                // before now: a launch 15 days after windowStart gives 1 - 0.5 = 0.5.
                val monthsAgo = 1 - daysSince(timeMs)
                val used = decay.factor(monthsAgo).toFloat()
                score += used
                usageWeight += used
                useCount++
                nextUpdate = timeMs + UPDATE_INTERVAL_MS
            }
        }

        fun updateRank() {
            // Scores below 1 rank 0. Otherwise the score is multiplied by 128 and limited by
            // MAX_RANK: 2.5 gives 320.
            val scaled = if (score < 1f) 0 else MathUtils.clampTo(toScaled(score), MAX_RANK)
            rank = scaled
            item.setPriority(scaled)
        }

    }

    class SuggestionResult(val apps: List<ItemInfo>, val scale: Int)

    class ByUsageComparator : Comparator<AppUsage> {
        override fun compare(app1: AppUsage, app2: AppUsage): Int = app2.rank - app1.rank

        companion object {
            val instance = ByUsageComparator()
        }
    }

    companion object {
        private const val RANK_SCALE = 128
        private const val MAX_RANK = 65534
        private const val MIN_USE_COUNT = 3
        private const val TEN_MINUTES = 10 * 60_000L
        private const val UPDATE_INTERVAL_MS = TEN_MINUTES
        private const val MONTH_MILLIS = 1000L * 60 * 60 * 24 * 30L
        /** The items hidden from the suggestions only: the default feed (type 0) "Most used blacklist". */
        private const val FEED_MOST_USED_BLACKLIST = 7

        /** Converts a usage weight to the integer rank scale. */
        private fun toScaled(value: Float): Int = (value * RANK_SCALE).toInt()
    }

    private val decay = DecayCalculator()
    private var showMostUsedApps = host.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)
    /** Start of the usage-history window (updated at the beginning of [buildSuggestions]). */
    private var windowStart = 0L
    private var usageWeight = 0f
    private var minUsage = 0f

    private fun isEligible(usage: AppUsage): Boolean {
        return showMostUsedApps && usage.score >= minUsage && usage.useCount >= MIN_USE_COUNT && usage.item.isRemovable
    }

    /** Re-reads SHOW_MOST_USED_APPS (FeaturesScreen switch) and redraws the home list with or without the suggestions. */
    fun refresh() {
        showMostUsedApps = host.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)
        host.homeController.refresh()
    }

    private fun daysSince(timeMs: Long): Double = (timeMs - windowStart).toDouble() / MONTH_MILLIS

    fun buildSuggestions(): SuggestionResult {
        val screen = host.itemModel
        val database = host.database
        val slots = screen.getSlots()
        // Indexed by slot position, which type-0 history ids refer to. Empty slots stay null.
        val appUsages = arrayOfNulls<AppUsage>(slots.size)
        var i = 0
        while (i < appUsages.size) {
            val item = slots[i]
            if (item != null) appUsages[i] = AppUsage(item)
            i++
        }
        val cuts = screen.getShortcuts().map { AppUsage(it) }
        val totalUses = System.currentTimeMillis()
        // Must be set before the history loop, since daysSince measures from it.
        windowStart = totalUses - MONTH_MILLIS
        // Reset because recordUsage adds to it, and it would otherwise grow across calls.
        usageWeight = 0f
        for (entry in database.historyDao().getAllBetween(windowStart, totalUses)) {
            // History rows without an id are skipped.
            val key = entry.itemInfoId ?: continue
            val usage = when (key.itemType) {
                // app slot
                0 -> if (key.itemId < appUsages.size) appUsages[key.itemId] else null
                // shortcut
                2 -> cuts.find { it.item.itemInfoId.itemId == key.itemId }
                else -> null
            }
            usage?.recordUsage(entry.date)
        }
        val usages = mutableListOf<AppUsage>()
        // Taken after all history is counted, as 3.5% of the total weight: a total of 40 gives
        // 1.4.
        minUsage = usageWeight * 0.035f
        for (usage in appUsages) {
            if (usage != null) {
                // Every item gets its rank and priority updated, eligible or not.
                usage.updateRank()
                if (isEligible(usage)) usages.add(usage)
            }
        }
        for (usage in cuts) {
            usage.updateRank()
            if (isEligible(usage)) usages.add(usage)
        }
        // Highest rank first. The sort is stable, so ties keep slot order, then shortcut order.
        usages.sortWith(ByUsageComparator.instance)
        val top = ArrayList<ItemInfo>()
        for (usage in usages) {
            top.add(usage.item)
        }
        // Skip hidden apps and shortcuts
        val hidden = HashSet<ItemInfoId>()
        // A failed read is reported, and no feed items are hidden.
        try {
            hidden.addAll(database.feedDao().getFeedItems(FEED_MOST_USED_BLACKLIST, 0))
        } catch (error: Exception) {
            ErrorReporter.report(error)
        }
        // Hidden items are removed only from the result. Their ranks are still stored below.
        top.removeAll { it.itemInfoId in hidden || host.blacklist.contains(it) }
        // A storage failure is reported, and the suggestions are still returned.
        try {
            database.databaseAccess().processBatch(appUsages)
            database.shortcutDao().updateMostUsed(cuts)
        } catch (error: Exception) {
            ErrorReporter.report(error)
        }
        return SuggestionResult(top, toScaled(usageWeight))
    }

}
