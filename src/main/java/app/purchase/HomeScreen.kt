/*
 * Keeps the home screen's sorted list of rows (hsiList), built from several item providers plus a
 * clock/settings row, an optional widget row, an optional media player row and tutorial prompt
 * rows. Every row is ordered by HsiComparator, so inserts, replacements and removals locate their
 * slot with a binary search and then notify the adapter only when isMediaAllowed() holds.
 * Preference, feed, notification, tutorial and item-change callbacks all end in updateHsi or
 * addOrRemoveHsi. The init block must read the label preference before reloadHomeItems and set
 * initialized only afterwards, because the guarded callbacks ignore anything that arrives earlier.
 */
package app.purchase

import android.content.SharedPreferences
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.DotsController
import dralalio.launcher.notification.NotificationDotsManager
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.BinarySearchUtil
import dralalio.launcher.util.MenuUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UniqueArrayList
import dralalio.launcher.widget.WidgetInfo
import dralalio.launcher.widget.WidgetWorkspaceItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections

/**
 * Implements many listener interfaces. Each callback funnels into the same list-editing helpers,
 * so they all share hsiList and the rows held in the fields below.
 */
class HomeScreen(ln: LauncherHost, private val adapter: HomeAdapter) :
        ScreenCallback(ln, ScreenType.HOME, arrayOf(4, 6, 9, 1, 7), null), ClockWidget.TickListener, AtAGlanceManager.OnInfoChangedListener, FeedListener, SharedPreferences.OnSharedPreferenceChangeListener, EventBus.Listener, PurchaseObserver, NotificationDotsManager.NotificationManagerListener {
    override val isSortable = false
    // its scrollbar shows the drawer's sections (InsetsListener's pending items): a section opens the drawer there
    override val isLoading = true
    /**
     * The providers are registered as separate fields so the media feed listener, the flag setters
     * and refreshApps can reach them directly.
     */
    private val searchHsi = SearchHsi(ln, this)
    val clockGroup = ClockGroupHsi(ln, this)
    private val appsHsi = AppsHsi(ln, this)
    val shortcutsHsi = ShortcutsHsi(ln, this)
    private val mediaAppsHsi = MediaAppsHsi(ln, this)
    private val mediaFeedListener = MediaFeedListener(mediaAppsHsi)
    /**
     * The notification dots object wraps every row a provider creates through decorateItem. The
     * result is then cast to HomeInfoHsi, and that cast throws if anything else comes back.
     */
    private val hsiFactory = ln.notificationDots
    override val mediaPlayerAllowed = true
    private val preferences = ln.preferences
    /**
     * Cleared for good once the prompt's click listener calls saveShowMostUsedTutorial(false).
     */
    private var showMostUsedTutorial = preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", true)
    /**
     * Order sets precedence. reloadHomeItems skips an item that an earlier provider already
     * produced, and findHomeInfo returns the first provider's non-null row, so mediaAppsHsi wins
     * over later ones.
     */
    private val hsiProviders: List<HsiProvider> = listOf(mediaAppsHsi, appsHsi, shortcutsHsi, searchHsi, clockGroup)
    /**
     * The clock row most recently added. rebuildClockHsi replaces it, and updateClockWidgetSwap
     * removes it before the clock height changes.
     */
    private var clockHsi: ClockSettingsItem? = null
    private var showClock = ln.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
    private var showCalendar = ln.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
    /**
     * The current widget row, or null when the home item is empty. Its package suppresses a media
     * player for the same app.
     */
    private var widgetHsi: WidgetWorkspaceItem? = null
    private var swapClockWithWidget = ln.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
    private val hsiComparator = HsiComparator()

    /**
     * Null when the preference is unset (-1) or the id is no longer in the repository. In that
     * case init seeds defaults asynchronously.
     */
    private var fabTapAction = loadFabAction("dralalio.launcher.key.FAB_TAP_ACTION")
    /**
     * The ActionItem fallback applies only here. A later change of the preference stores whatever
     * loadFabAction returns, which may be null.
     */
    private var fabSwipeAction: ItemInfo? = loadFabAction("dralalio.launcher.key.FAB_SWIPE_ACTION")
        ?: ActionItem(ln, 2)
    /**
     * Must be declared after fabTapAction, because buildFabHsi reads that field and Kotlin runs
     * property initializers in order.
     */
    override var fabHsi = buildFabHsi()
    private var showMediaPlayer = preferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
    private var mediaPlayerHsi: MediaPlayerHsi? = null
    /**
     * Stays false while reloadHomeItems runs, so row callbacks fired during construction return
     * early.
     */
    private var initialized = false
    private var hideDesktopLabels = false

    init {
        // Passes false because hsiList is not built yet. The call only loads the flag, which
        // reloadHomeItems then applies to each new row.
        updateHideDesktopLabels(false)
        ln.eventBus.register(this)
        ln.homeItems.current.addListener(this)
        reloadHomeItems()
        initialized = true
        ln.notificationDots.registerCallback(this)
        ln.mediaState.addListener(this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        ln.tutorialManager.setListener(this)
        // the media-apps row follows its feed; the launcher's items are loaded (state 1)
        ln.feedManager.listeners.add(mediaFeedListener)
        mediaAppsHsi.onLauncherStateChanged(1)
        onInit()
        // The seeding runs on the host's coroutine scope, so fabTapAction may still be null right
        // after construction.
        if (fabTapAction == null)
            ln.launch { seedFabDefaults() }

        appsHsi.refreshApps()
    }

    fun getFabSwipeAction() = fabSwipeAction
    /**
     * Collects every item of the affected group plus the displaced one. The set removes duplicates
     * before each item is re-evaluated.
     */
    override fun onItemAdded(position: Int, before: ItemInfo) {
        super.onItemAdded(position, before)
        val changedItems = mutableSetOf<ItemInfo>()
        changedItems.addAll(host.homeItems.groups[position].items)
        changedItems.add(before)
        notifyHsiChanged(position, changedItems)
    }

    /**
     * The current home item is a widget or null. Null removes the widget row.
     */
    fun refreshMediaPlayer() = updateMediaPlayer(host.homeItems.current.current)
    override fun onHide() {
        super.onHide()
        host.homeController.setEnabled(false)
    }

    override fun onRefreshRequested(): Boolean {
        host.homeController.reload()
        return true
    }

    /**
     * The clock row and a swapped widget row both size themselves from density values, so both are
     * rebuilt.
     */
    override fun onDensityChanged(s: DensityUtil) {
        super.onDensityChanged(s)
        rebuildClockHsi()
        refreshMediaPlayer()
    }

    /**
     * Manages the widget row despite its name. With null it drops the widget and resets the swap
     * preference. With a widget it adds or replaces the widget row.
     */
    private fun updateMediaPlayer(info: ItemInfo?) {
        if (info == null) {
            // With no widget row there is nothing to remove, and the swap preference is left
            // untouched.
            val widgetHsi = this.widgetHsi ?: return
            addOrRemoveHsi(widgetHsi, false)
            this.widgetHsi = null
            if (swapClockWithWidget) {
                // The write reaches onSharedPreferenceChanged only after init has registered this
                // object as a listener, which happens after reloadHomeItems.
                host.preferences.edit {
                    putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
                }
            }
            // While the widget was shown, a player for the same package was suppressed. If that
            // app is still the active media source, the session is reloaded so its player can
            // return.
            val activeController = NotificationListener.instance?.dotsController?.controller?.mediaController
            if (activeController?.packageName == widgetHsi.info.packageName)
                refreshMediaSession()
        } else {
            // Throws ClassCastException for a non-widget item. The row is offset by the clock
            // height only when the clock is swapped into the widget.
            val newWidgetHsi = WidgetWorkspaceItem(host, info as WidgetInfo, if (swapClockWithWidget) host.density.clockHeight else 0)
            val mediaPlayerHsi = this.mediaPlayerHsi
            addOrRemoveHsi(newWidgetHsi, true)
            widgetHsi = newWidgetHsi
            // A widget and a player from the same app never show together: the widget takes
            // precedence.
            if (mediaPlayerHsi != null && newWidgetHsi.info.packageName == mediaPlayerHsi.packageName)
                setMediaPlayerHsi(null)
        }
    }

    /**
     * Only the most-used prompt is supported, and require throws IllegalArgumentException for any
     * other type. Each row is cast to ClockSource, as the comparator does.
     */
    override fun shouldShow(type: PromptType): Boolean {
        require(type == PromptType.MOST_USED_EXPLANATION)
        return showMostUsedTutorial && host.homeItems.clockGroup.items.isNotEmpty()
                && hsiList.any { (it as ClockSource).clockType == ClockType.MOST_USED }
    }

    override fun createItem(type: PromptType, key: ActionItem2.SignatureKey): ActionItem2 {
        require(type == PromptType.MOST_USED_EXPLANATION)
        return ActionItem2(key, R.string.most_used_apps_title, infoType = ClockType.MOST_USED_INFO, foregroundRes = R.drawable.ic_glow, onClickListener = { _, _ -> saveShowMostUsedTutorial(false) })
    }

    private fun saveShowMostUsedTutorial(showMostUsedTutorial: Boolean) {
        this.showMostUsedTutorial = showMostUsedTutorial
        preferences.edit {
            putBoolean("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", showMostUsedTutorial)
        }
    }

    /**
     * Called after every change to the list, so the prompt can appear once a MOST_USED row exists.
     */
    private fun showMostUsedTutorial() {
        if (showMostUsedTutorial)
            host.tutorialManager.showPrompt(PromptType.MOST_USED_EXPLANATION, this)
    }

    override fun onScrollRequested() {
        scrollToAtAGlance()
    }

    /**
     * Scans by equality, not binary search. A missing clock row is reported only when the list is
     * non-empty, so an empty list stays silent.
     */
    private fun scrollToAtAGlance() {
        for ((index, item) in hsiList.withIndex()) {
            if (item == clockHsi) {
                pager.scrollToItem(index)
                return
            }
        }
        if (hsiList.isNotEmpty()) {
            ErrorReporter.report(RuntimeException("AtAGlanceHsi not found, hsiList: $hsiList"))
        }
    }

    override fun onShow() {
        super.onShow()
        host.homeController.setEnabled(true)
        host.homeController.reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        host.homeItems.current.removeListener(this)
        host.mediaState.removeListener(this)
        preferences.unregisterOnSharedPreferenceChangeListener(this)
        host.eventBus.unregister(this)
        host.tutorialManager.setListener(null)
        host.feedManager.listeners.remove(mediaFeedListener)
    }

    /**
     * Installs only trigger a full refresh. Per-row work happens only for removals: each provider
     * forgets the removed items, then those items and all clock-group items are re-evaluated, with
     * UniqueArrayList keeping one copy of each.
     */
    override fun onDataChanged(installedApps: List<ItemInfo>, installedItems: List<ItemInfo>, removedItems: List<ItemInfo>) {
        if (!initialized)
            return
        if (isMediaAllowed() && installedItems.isNotEmpty())
            pager.refreshAll()
        if (removedItems.isEmpty())
            return
        for (provider in hsiProviders) {
            provider.removeItems(removedItems)
        }
        val changedItems = UniqueArrayList<ItemInfo>()
        changedItems.addAll(removedItems)
        changedItems.addAll(host.homeItems.clockGroup.items)
        addHsis(changedItems)
    }

    override fun onNotificationsUpdated(controller: DotsController.ActiveMedia?) {
        updateMediaPlayerFor(controller)
    }

    /**
     * In debug builds the three click handlers open debug actions instead of menus.
     */
    override fun onMenuClick(v: View) {
        if (DebugFlags.isEnabled) {
            ActionSheet.show(host, v, FeedCardItem(host))
        } else {
            MenuUtil.showHsiMenu(context)
        }
    }

    override fun onRemoveClick(v: View) {
        if (DebugFlags.isEnabled) {
            this.fabTapAction?.onOpen(host, v)
        } else {
            MenuUtil.showAppMenu(context)
        }
    }

    /**
     * Returns true so the long press counts as handled in both branches.
     */
    override fun onLongClick(v: View): Boolean {
        if (DebugFlags.isEnabled)
            fabSwipeAction?.onOpen(host, v)
        else
            MenuUtil.showSwipeMenu(context)
        return true
    }

    /**
     * While this screen is current, every tick snaps the view back to the clock row.
     */
    override fun onTick(now: Long) {
        if (pager.currentScreen == this)
            scrollToAtAGlance()
    }

    override fun isSearchAvailable(): Boolean {
        return true
    }

    /**
     * Builds a fresh list without adapter notifications. Later binary searches depend on hsiList
     * following HsiComparator order, so the providers' combined output must already be in that
     * order.
     */
    private fun reloadHomeItems() {
        val hsiList = ArrayList<HomeHsi>()
        this.hsiList = hsiList
        for (provider in hsiProviders) {
            val providerStart = hsiList.size
            for (item in provider.getItems()) {
                // Only hsis added by earlier providers are checked for duplicates
                if (hsiList.subList(0, providerStart).none { it is HomeInfoHsi && it.info == item }) {
                    val hsi = provider.createHsi(item)
                    if (hsi != null) {
                        // Newly built rows get the hidden-label flag only when it is on. Rows are
                        // never explicitly set to false here.
                        val homeInfoHsi = hsiFactory.decorateItem(host, hsi) as HomeInfoHsi
                        if (hideDesktopLabels)
                            homeInfoHsi.setHideDesktopLabels(true)
                        hsiList.add(homeInfoHsi)
                    }
                }
            }
        }
        // Tutorial rows and the clock, widget and player rows are re-added after the rebuild,
        // because the new list starts without them.
        showMostUsedTutorial()
        for (item in host.tutorialManager.items) {
            onItemSelected(item)
        }
        rebuildClockHsi()
        refreshMediaPlayer()
    }

    override fun onSearchChanged(newInfo: AppInfo?, dismissKeyboard: Boolean) {
    }

    /**
     * Only feed position 5 drives the widget row.
     */
    override fun onFeedChanged(position: Int, previousInfo: ItemInfo?, newInfo: ItemInfo?) {
        if (position == 5)
            updateMediaPlayer(newInfo)
    }

    /**
     * Only added and removed items are re-evaluated here. The updated collections go to super
     * alone.
     */
    override fun onItemsUpdated(position: Int, added: List<ItemInfo>, removed: List<ItemInfo>, updated: Collection<ItemInfo>, updatedClockSources: Collection<ItemInfo>) {
        super.onItemsUpdated(position, added, removed, updated, updatedClockSources)
        val changedItems = mutableSetOf<ItemInfo>()
        changedItems.addAll(added)
        changedItems.addAll(removed)
        notifyHsiChanged(position, changedItems)
    }

    override fun onItemChanged(position: Int, newItem: ItemInfo) {
        super.onItemChanged(position, newItem)
        val changedItems = mutableSetOf<ItemInfo>()
        changedItems.addAll(host.homeItems.groups[position].items)
        changedItems.add(newItem)
        notifyHsiChanged(position, changedItems)
    }

    /**
     * Returns null when the button preference is off, which hides the button. Outside debug builds
     * the icon is always the round search bar.
     */
    private fun buildFabHsi(): ImageSource? {
        if (!preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false))
            return null
        @DrawableRes val drawableId: Int
        if (DebugFlags.isEnabled) {
            val item = fabTapAction
            when (val iconType = preferences.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1)) {
                2 -> drawableId = R.drawable.fab_icon_alternative
                1 -> drawableId = if (item == null)
                    R.drawable.fab_icon_default
                else if (item is ActionItem)
                    item.iconRes
                else when (item.packageName) {
                    "com.google.android.googlequicksearchbox", "com.google.android.apps.searchlite" -> R.drawable.search_bar_round
                    else -> {
                        // Bits are tested from the lowest upward, and the first match wins. For
                        // example, flags 0x50 has bit 4 clear and bit 0x10 set, so it picks the
                        // translate icon. Flags with none of these bits fall back to the plain
                        // search icon.
                        if (item is AppShortcut) {
                            val flags = item.flags
                            when {
                                (flags and 4L) == 4L -> R.drawable.ic_google_search_todo
                                (flags and 0x10L) == 0x10L -> R.drawable.ic_google_search_translate
                                (flags and 0x40L) == 0x40L -> R.drawable.round_image_lens_whiteweb_24
                                (flags and 0x100L) == 0x100L -> R.drawable.ic_google_search_music
                                (flags and 0x400L) == 0x400L -> R.drawable.ic_google_search_mic
                                else -> R.drawable.search
                            }
                        } else
                            R.drawable.search
                    }
                }
                else -> throw SwitchCaseException(iconType)
            }
        } else
            drawableId = R.drawable.search_bar_round
        return ImageSource(DrawableUtil.getDrawable(context, drawableId))
    }

    /**
     * @return if updated
     */
    private fun updateHsi(item: ItemInfo): Boolean {
        if (!initialized)
            return false
        val allowed = isMediaAllowed()
        val hsi = findHomeInfo(item)
        // The old row is found by a linear match on info, because its sort key may differ from the
        // new row's, so a binary search could miss it.
        val oldMatch = hsiList.withIndex().firstOrNull { (_, it) -> it is HomeInfoHsi && it.info == item }
        if (hsi == null) {
            if (oldMatch != null) {
                val (oldPosition, _) = oldMatch
                hsiList.removeAt(oldPosition)
                if (allowed) {
                    adapter.notifyItemRemoved(oldPosition)
                }
                return true
            }
        } else {
            // Collections.binarySearch returns -(p)-1 when the key is absent, for example -3 for
            // index 2. insertionPoint takes that result to choose the target slot in the list that
            // still holds the old row.
            var updatedPosition = BinarySearchUtil.insertionPoint(indexOfHsi(hsi, hsiList))
            if (oldMatch == null) {
                hsiList.add(updatedPosition, hsi)
                if (allowed)
                    adapter.notifyItemInserted(updatedPosition)
                return true
            } else {
                val (oldPosition, _) = oldMatch
                if (oldPosition == updatedPosition) {
                    hsiList[oldPosition] = hsi
                    if (allowed)
                        adapter.notifyItemChanged(oldPosition)
                    return true
                } else {
                    // The target was computed with the old row still present. If the old row
                    // sorted before the new one, removing it shifts the target down by one. For
                    // example, old at 1 and target 4 becomes 3.
                    val comparison = hsiComparator.compare(oldMatch.value, hsi)
                    hsiList.removeAt(oldPosition)
                    if (comparison < 0)
                        updatedPosition--
                    hsiList.add(updatedPosition, hsi)

                    if (allowed)
                        // Moves are reported through the pager, while the other cases use the
                        // adapter.
                        pager.notifyItemMoved(oldPosition, updatedPosition)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Per-item results are ignored, and each item is applied in turn.
     */
    private fun updateHsis(items: Collection<ItemInfo>) {
        for (item in items) {
            updateHsi(item)
        }
    }

    /**
     * Re-checks the most-used prompt after the batch, since a MOST_USED row may have appeared.
     */
    fun addHsis(items: Collection<ItemInfo>) {
        updateHsis(items)
        showMostUsedTutorial()
    }

    /**
     * With showAll, the player row and the row after it are refreshed together. This method does
     * not check isMediaAllowed.
     */
    fun updateMediaPlayerVisibility(item: MediaPlayerHsi, showAll: Boolean) {
        val position = indexOfHsi(item, hsiList)
        if (position < 0)
            return
        if (showAll) {
            adapter.notifyItemRangeChanged(position, 2)
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Mutates the caller's set. Unless the change is at position 6, every clock-group item is
     * added so its row is re-evaluated as well.
     */
    private fun notifyHsiChanged(position: Int, changedItems: MutableSet<ItemInfo>) {
        if (!initialized)
            return
        appsHsi.setFlags(position)
        clockGroup.setFlags(position)
        if (position != 6)
            changedItems.addAll(host.homeItems.clockGroup.items)
        addHsis(changedItems)
    }

    fun isSwapClockWithWidget() = swapClockWithWidget

    /**
     * A tutorial item becomes an ActionItem2 from its own provider, and that row is inserted or
     * replaced.
     */
    override fun onItemSelected(item: TutorialItem) {
        val key = ActionItem2.SignatureKey(host, item)
        val hsi = item.provider.createItem(item.type, key)
        setHsiAndNotify(hsi, true)
    }

    /**
     * Only the prompt type is known, so the row is found by a linear scan and removed when
     * present.
     */
    override fun onItemDismissed(item: TutorialItem) {
        val type = item.type
        val hsi = hsiList.firstOrNull { it is ActionItem2 && it.promptType == type }
        if (hsi != null)
            setHsiAndNotify(hsi, false)
    }

    fun setHsiAndNotify(hsi: HomeHsi, updated: Boolean) {
        addOrRemoveHsi(hsi, updated)
        showMostUsedTutorial()
    }

    /**
     * The comparator casts to ClockSource, so other rows are rejected. A row counts as found when
     * it matches on clock type and position, not identity, which lets a rebuilt clock row replace
     * the previous one. A row that is not found is always inserted, even with updated false. The
     * flag only chooses between replacing and removing a found row.
     */
    private fun addOrRemoveHsi(hsi: HomeHsi, updated: Boolean) {
        if (hsi !is ClockSource)
            throw RuntimeException()
        val allowed = isMediaAllowed()
        val hsiList = hsiList
        val oldPosition = indexOfHsi(hsi, hsiList)
        if (oldPosition < 0) {
            val newPosition = BinarySearchUtil.insertionPoint(oldPosition)
            hsiList.add(newPosition, hsi)
            if (allowed)
                adapter.notifyItemInserted(newPosition)
        } else if (updated) {
            hsiList[oldPosition] = hsi
            if (allowed)
                adapter.notifyItemChanged(oldPosition)
        } else {
            hsiList.removeAt(oldPosition)
            if (allowed)
                adapter.notifyItemRemoved(oldPosition)
        }
    }

    /**
     * Returns the first provider's row, decorated and flagged like the rows in reloadHomeItems, or
     * null when no provider accepts the item.
     */
    private fun findHomeInfo(item: ItemInfo): HomeInfoHsi? {
        for (provider in hsiProviders) {
            val hsi = provider.createHsi(item)
            if (hsi != null)
                return (hsiFactory.decorateItem(host, hsi) as HomeInfoHsi).apply {
                    if (hideDesktopLabels) {
                        setHideDesktopLabels(true)
                    }
                }
        }
        return null
    }

    private fun indexOfHsi(key: HomeHsi, hsiList: List<HomeHsi>): Int {
        // Result follows Collections.binarySearch: an index when found, -(insertion point)-1
        // otherwise.
        return Collections.binarySearch(hsiList, key, hsiComparator)
    }

    private fun updateClockWidgetSwap() {
        // Removes the old clock row while its key still matches, before the preference and the
        // clock height change.
        clockHsi?.let { addOrRemoveHsi(it, false) }
        swapClockWithWidget = host.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
        host.density.also {
            // When swapped, the top rows cover the clock height minus the current widget's height,
            // or minus 0 with no widget. For example, clock 300 and widget 120 gives toRows(180).
            // Otherwise the default rows are used. A current item that is not a widget makes the
            // cast throw.
            it.setTopRows(if (swapClockWithWidget) {
                it.toRows(it.clockHeight - ((host.homeItems.current.current as WidgetInfo?)?.height
                    ?: 0))
            } else it.defaultRows())
            it.update()
        }
        rebuildClockHsi()
        refreshMediaPlayer()
        host.launch {
            // Short pause before scrolling back to the top
            delay(100L)
            ScrollActions.scroll(host.layout.scrollable, ScrollActionType.SMOOTH_SCROLL_TO_TOP)
        }
    }

    /**
     * A stored value of -1 or less means no action. A stored id can also resolve to null once the
     * item is gone.
     */
    private fun loadFabAction(key: String) = preferences.getInt(key, -1).let {
        if (it >= 0) {
            host.itemRepository.findById(ItemInfoId.of(it))
        } else null
    }

    fun getFabTapAction() = fabTapAction

    fun rebuildClockHsi() {
        // When swapped, the clock is hidden and its height is -2. Otherwise it uses the density's
        // clock height.
        val clockHsi = ClockSettingsItem(host, showClock && !swapClockWithWidget, showCalendar, swapClockWithWidget, if (swapClockWithWidget) -2 else host.density.clockHeight)
        addOrRemoveHsi(clockHsi, true)
        this.clockHsi = clockHsi
    }

    /**
     * Reads the controller from the listener's static instance. When the listener is not running,
     * the chain yields null and the player is removed.
     */
    private fun refreshMediaSession() {
        updateMediaPlayerFor(NotificationListener.instance?.dotsController?.controller)
    }

    /**
     * Keeps, replaces or drops the player row from the current media controller. The preference
     * turns it off entirely, and a missing controller removes any existing player.
     */
    private fun updateMediaPlayerFor(controller: DotsController.ActiveMedia?) {
        val oldPlayerHsi = mediaPlayerHsi
        if (!showMediaPlayer) {
            setMediaPlayerHsi(null)
            return
        }
        if (oldPlayerHsi != null) {
            if (controller == null) {
                setMediaPlayerHsi(null)
                return
            }
            // Identity check: the same description object means the same track, so only the
            // notification is refreshed and the row stays in place.
            if (oldPlayerHsi.mediaDescription === controller.mediaDescription) {
                oldPlayerHsi.setNotification(controller.notification)
                return
            }
        }
        var newPlayerHsi: MediaPlayerHsi? = null
        if (controller != null) {
            val widget = widgetHsi
            // No player is built while a widget from the same package is shown.
            if (widget == null || widget.info.packageName != controller.mediaController.packageName)
                newPlayerHsi = MediaPlayerHsi(host, controller)
        }
        setMediaPlayerHsi(newPlayerHsi)
    }

    private fun setMediaPlayerHsi(hsi: MediaPlayerHsi?) {
        // This check also covers both being null, so the !! below runs only when a player row
        // exists.
        if (mediaPlayerHsi == hsi)
            return
        mediaPlayerHsi?.onDetach()
        if (hsi != null)
            addOrRemoveHsi(hsi, true)
        else
            addOrRemoveHsi(mediaPlayerHsi!!, false)
        mediaPlayerHsi = hsi
        // Notification dots are tied to whether a player row is currently shown.
        host.notificationState.setDotsPreference(hsi != null)
    }

    /**
     * Each handled key reloads only what depends on it. FAB changes also redraw this screen's item
     * in the screen adapter, since fabHsi is read from there.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "dralalio.launcher.key.SHOW_CLOCK" ->
                reloadClockSettings()
            "dralalio.launcher.key.SHOW_CALENDAR" ->
                reloadClockSettings()
            "dralalio.launcher.key.SHOW_MEDIA_PLAYER" -> {
                showMediaPlayer = sharedPreferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true)
                refreshMediaSession()
            }
            "dralalio.launcher.key.FAB_TAP_ACTION" -> {
                fabTapAction = loadFabAction(key)
                fabHsi = buildFabHsi()
                host.screenAdapter.notifyItemChanged(this)
            }
            "dralalio.launcher.key.FAB_SWIPE_ACTION" -> {
                fabSwipeAction = loadFabAction(key)
            }
            "dralalio.launcher.key.FAB_ICON_TYPE", "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                fabHsi = buildFabHsi()
                host.screenAdapter.notifyItemChanged(this)
            }
            "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET" -> updateClockWidgetSwap()
        }
    }

    /**
     * With update false it only stores the flag. With true it also pushes the flag to every
     * existing row and refreshes the pager when allowed.
     */
    fun updateHideDesktopLabels(update: Boolean) {
        hideDesktopLabels = preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        if (update) {
            for (hsi in hsiList) {
                hsi.setHideDesktopLabels(hideDesktopLabels)
            }

            if (isMediaAllowed())
                pager.refreshAll()
        }
    }

    private fun reloadClockSettings() {
        showClock = host.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        showCalendar = host.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
        rebuildClockHsi()
    }

    /**
     * Does nothing when there is no widget row or it is not in the list.
     */
    fun scrollToWidget() {
        val widget = widgetHsi ?: return
        for ((index, item) in hsiList.withIndex()) {
            if (item != widget)
                continue
            pager.scrollToItem(index)
            return
        }
    }

    /**
     * Sorts by clock type ordinal, then by position. For example, with the same type and positions
     * 3 and 7 it returns -4, so lhs comes first. Rows that are not a ClockSource make the casts
     * throw.
     */
    class HsiComparator : Comparator<HomeHsi> {
        override fun compare(lhs: HomeHsi, rhs: HomeHsi): Int {
            lhs as ClockSource
            rhs as ClockSource
            val typeDiff = lhs.clockType.ordinal - rhs.clockType.ordinal
            return if (typeDiff == 0) lhs.position - rhs.position
            else typeDiff
        }
    }
}
