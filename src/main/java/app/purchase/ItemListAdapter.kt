/*
 * Builds and runs the action menu shown for one selected launcher item: an app, shortcut, widget,
 * Sesame entry or notification item, or a settings-only variant. The constructor picks a builder
 * by the item's runtime type, and each builder returns ListItem rows in a SortedList ordered by
 * ItemType ordinal. Rows whose type sorts after MORE are held back behind a single "more" row
 * until it is clicked. Each view holder wires one click listener at creation that looks up the row
 * at click time and either toggles a switch or runs the matching action against host's data
 * sources, settings or dialogs, then usually dismisses the menu through callbacks.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.sesame.SesameAppInfo
import dralalio.launcher.sesame.SesameShortcutInfo
import dralalio.launcher.shortcut.ShortcutInfo
import dralalio.launcher.util.IntentUtil
import dralalio.launcher.util.Interpolators
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.LazyUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.ClockWidgetDialogs
import dralalio.launcher.widget.PrimaryWidgetPreviewScreen
import dralalio.launcher.widget.WidgetItemInfo

/**
 * Adapter over a SortedList of rows; the set of rows is fixed at construction except for the
 * one-time expansion done by refreshItems. openSettingsOnly overrides the item-type dispatch and
 * yields only the settings and pro rows.
 */
class ItemListAdapter(
    private val host: LauncherHost,
    private val callbacks: ItemDetailsDialog,
    private val folderController: ItemController,
    openSettingsOnly: Boolean
) : RecyclerView.Adapter<ItemListAdapter.BaseViewHolder>()
{
    private val context = host.context
    /**
     * Placeholder row standing in for every hidden row; built lazily because only menus that have
     * hidden rows use it.
     */
    private val moreItem: ListItem by LazyUtil.lazyUnsafe {
        MoreItem(ItemType.MORE, ItemIdDefaults.get(), ViewType.DVT_MORE)
    }

    /**
     * The SortedList callback forwards every change to the adapter's notify methods, so adding or
     * removing rows animates without further calls. Rows are matched by itemId, and position is
     * decided by ListItem.compareTo, which sorts by ItemType ordinal.
     */
    private val sortedList = SortedList(ListItem::class.java, object : SortedList.Callback<ListItem>() {
        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int) {
            notifyItemRangeChanged(position, count)
        }

        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return oldItem.itemId == newItem.itemId
        }

        override fun compare(oldItem: ListItem, newItem: ListItem): Int {
            return oldItem.compareTo(newItem)
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            // Returning false means any row SortedList judges to be the same item is always
            // reported through onChanged and rebound.
            return false
        }
    })
    /**
     * Captured once at construction; the type dispatch, EDIT_ICON_OR_NAME and USAGE_STATS use this
     * copy, while selectedItemInfo re-reads the controller on each access.
     */
    private val itemInfo = folderController.getItemInfo()
    /**
     * Fetched lazily, so the purchase model is queried only when the settings-only menu is built
     * or its pro row is clicked.
     */
    private val proInfo by LazyUtil.lazyUnsafe {
        host.purchaseModel.getProScreenInfo(true, PurchaseSource.DETAILS)
    }

    /**
     * Rows whose type ordinal is greater than MORE's, appended to the list by refreshItems; empty
     * when the menu has no hidden part.
     */
    private val moreItems: List<ListItem>

    init {
        // getItemId returns each row's itemId, so ids from ItemIdDefaults must stay unique among
        // the rows shown together.
        setHasStableIds(true)
        // openSettingsOnly is tested first, so it wins over every item type; any other itemInfo
        // class throws SwitchCaseException before the list is filled.
        val itemSource = when {
            openSettingsOnly -> buildOpenSettingsItems()
            itemInfo is AppItemInfo -> buildSelectedItems()
            itemInfo is ShortcutInfo -> buildShortcutItems(itemInfo)
            itemInfo is WidgetItemInfo -> buildWidgetItems()
            itemInfo is SesameAppInfo -> buildSesameItems()
            itemInfo is SesameShortcutInfo -> buildSesameItems()
            itemInfo is NotificationItem -> buildNiagaraButtons()
            else -> throw SwitchCaseException("wrong itemInfo type")
        }
        // Items sorted after MORE stay hidden until the "more" entry is clicked
        val moreOrdinal = ItemType.MORE.ordinal
        // Split by ordinal: for example, with MORE at ordinal 6 and rows of ordinals 2, 5 and 9,
        // the 9 goes to moreItems while 2 and 5 are shown with the more row. A row with exactly
        // MORE's ordinal is neither shown nor held back.
        moreItems = itemSource.filter {
            it.type.ordinal > moreOrdinal
        }
        // With nothing to hide, every row is shown and moreItem is never created.
        if (moreItems.isEmpty()) {
            sortedList.addAll(itemSource)
        } else {
            val itemSource2 = ArrayList<ListItem>()
            for (item in itemSource) {
                if (item.type.ordinal < moreOrdinal) {
                    itemSource2.add(item)
                }
            }
            itemSource2.add(moreItem)
            sortedList.addAll(itemSource2)
        }
    }

    /**
     * Called once per view holder from its init block, so the listener survives recycling; the row
     * is looked up from bindingAdapterPosition on each click rather than captured when bound.
     */
    private fun bindItemClick(holder: BaseViewHolder, itemView: View) {
        itemView.setOnClickListener { buttonView ->
            val pos = holder.bindingAdapterPosition
            // A holder being removed or not yet laid out has no adapter position; the click is
            // dropped instead of reading a wrong index.
            if (pos == RecyclerView.NO_POSITION)
                return@setOnClickListener
            val item = sortedList.get(pos)
            // Disabled ButtonItems such as NO_UNINSTALL and the calendar tip report isClickable
            // false, so taps on them do nothing.
            if (!item.isClickable)
                return@setOnClickListener
            // Switch rows compute the state the switch would take and let handleCheckedChange
            // persist it first; the switch view is toggled only when that returns true, so a
            // refused change leaves the switch as it was. The menu is dismissed either way.
            if (holder is SwitchViewHolder) {
                val checked = !holder.switchView.isChecked
                if (handleCheckedChange(item, checked)) {
                    item.onItemClick(holder, buttonView)
                }
            } else {
                // Every non-switch action, including MORE and the early-return dialog cases, is
                // reported to analytics before it runs.
                host.analytics.startAction(item.type)
                when (item.type) {
                    ItemType.CALENDAR_LAUNCH_TIP -> {}
                    // Both favorite-add variants add the item the same way; settings.apply()
                    // follows so the change is applied right away.
                    ItemType.FAVORITES_ADD, ItemType.FAVORITES_ADD_FROM_BLACKLIST -> {
                        host.dataSource.favorites.add(
                            selectedItemInfo
                        )
                        host.settings.apply()
                    }
                    ItemType.FAVORITES_EDIT -> {
                        host.settings.apply()
                    }
                    ItemType.SHORTCUT_ADD -> {
                        host.shortcutManager.handleAction(
                            selectedItemInfo as ShortcutInfo
                        )
                    }
                    ItemType.SESAME_SHORTCUT_ADD -> {
                        host.shortcutManager.moveTo(
                            selectedItemInfo
                        )
                    }
                    ItemType.BL_ADD, ItemType.FOLDER_REMOVE, ItemType.SHORTCUT_REMOVE -> {
                        selectedItemInfo.onOpenUnsupported(host)
                    }
                    ItemType.UNINSTALL, ItemType.NO_UNINSTALL -> {
                        LauncherUtil.startAnimatedHome(host, selectedItemInfo)
                    }
                    ItemType.BL_REMOVE, ItemType.BL_REMOVE_FOLDER -> {
                        host.dataSource.blacklist.remove(
                            selectedItemInfo
                        )
                    }
                    ItemType.EDIT_ICON_OR_NAME -> {
                        if (itemInfo is AppItemInfo) itemInfo.openEditor(buttonView)
                    }
                    ItemType.SUGGESTIONS_REMOVE -> {
                        host.dataSource.hiddenSuggestions.add(
                            selectedItemInfo
                        )
                    }
                    ItemType.SUGGESTIONS_ADD -> {
                        host.dataSource.hiddenSuggestions.remove(
                            selectedItemInfo
                        )
                    }
                    // Expands the list in place and returns early so the menu stays open to show
                    // the new rows.
                    ItemType.MORE -> {
                        refreshItems()
                        return@setOnClickListener
                    }
                    // Branches ending in return@setOnClickListener open another dialog or screen
                    // and skip callbacks.onDismiss at the bottom.
                    ItemType.EXPANDED_BL_ADD -> {
                        host.dialogManager.showDialog(ItemRequest(host, selectedItemInfo))
                        return@setOnClickListener
                    }
                    ItemType.WIDGET_RESIZE -> {
                        host.dialogManager.showDialog(
                            ResizeModel()
                        )
                        return@setOnClickListener
                    }
                    ItemType.WIDGET_REPLACE_CLOCK -> {
                        ClockWidgetDialogs.showSwapClockDialog(host)
                        return@setOnClickListener
                    }
                    ItemType.WIDGET_REPLACE -> {
                        PrimaryWidgetPreviewScreen.onScreenShown(host)
                    }
                    ItemType.WIDGET_REMOVE -> {
                        selectedItemInfo.onOpenUnsupported(host)
                    }
                    ItemType.INSTALL -> {
                        // Builds a launch intent for the item's package, anchors it to the tapped
                        // view's screen bounds and uses that view's animation options, falling
                        // back to the defaults when the view gives none.
                        val intent = IntentUtil.createLaunchIntent(context,
                            selectedItemInfo.appInfo.packageName
                        )
                        intent.addLaunchFlags()
                        intent.sourceBounds = buttonView?.screenBounds
                        val option = Interpolators.getOptions(buttonView)
                            ?: Interpolators.defaultOptions(context)
                        try {
                            context.startActivity(intent, option)
                        } catch (e: ActivityNotFoundException) {
                            Toasts.showActivityNotFound(context)
                        } catch (e: Exception) {
                            Toasts.showError(context, e)
                        }
                    }
                    ItemType.REMOVE_UNINSTALLED -> {
                        val info = selectedItemInfo.appInfo
                        // The key pairs the package name with the user resolved from the app's
                        // user handle, so the task targets that user's copy only.
                        val key = PackageUserKey(
                            info.packageName,
                            host.shortcutStore.getUser(info.userHandle)
                        )
                        HideShortcutsTask(host, listOf(key))
                    }
                    ItemType.OPEN_SETTINGS -> {
                        host.router.screen.scroll(ScrollActionType.LAUNCH_SETTINGS)
                    }
                    ItemType.OPEN_PRO_SCREEN -> {
                        proInfo.onClick(buttonView)
                    }
                    ItemType.WIDGET_FILL_SCREEN -> {
                        host.dialogManager.showDialog(ItemRequest(host, selectedItemInfo))
                        return@setOnClickListener
                    }
                    ItemType.USAGE_STATS -> {
                        // The positive button reopens the item controller for the same itemInfo,
                        // anchored at the dialog's anchor view.
                        host.dialogManager.showDialog(true) {
                            setTitle(R.string.usage_stats)
                            setMessage(R.string.usage_stats_dialog_msg)
                            setPositiveButton(R.string.usage_stats_dialog_button)
                            setOnPositiveClick { dialog, _ ->
                                ItemController.show(dialog.host, dialog.anchorView, itemInfo, false)
                            }
                        }
                        return@setOnClickListener
                    }
                    ItemType.NIAGARA_BUTTON_TAP_ACTION -> {
                        host.settings.setString("dralalio.launcher.key.FAB_TAP_ACTION")
                    }
                    ItemType.NIAGARA_BUTTON_SWIPE_UP_ACTION -> {
                        host.settings.setString("dralalio.launcher.key.FAB_SWIPE_ACTION")
                    }
                    ItemType.NIAGARA_BUTTON_ICON_TYPE -> {
                        // The stored type is read with a default of 1, so an unset preference
                        // yields isIcon false; only a stored 2 makes it true.
                        val isIcon = (host.prefs.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1) == 2)
                        host.dialogManager.showDialog(true) {
                            setTitle(R.string.status_icon_name)
                            setIcon(host.remoteConfig, isIcon) { _, _ -> }
                        }
                        return@setOnClickListener
                    }
                    else -> throw SwitchCaseException(item.type)
                }
            }
            // Reached by the switch path and by every action that did not return early, closing
            // the details menu after the action.
            callbacks.onDismiss()
        }
    }

    /**
     * A getter, so each access builds a fresh divider row.
     */
    private val dividerItem get() = ListItem(ItemType.EXPANDED_DIVIDER, ItemIdDefaults.get(), ViewType.DVT_DIVIDER)

    /**
     * Called from the MORE click: adds a divider and the held-back rows, then drops the more row.
     * Each row lands where its type ordinal puts it, not in call order. Nothing guards a second
     * call, since the more row is gone after the first.
     */
    private fun refreshItems() {
        sortedList.add(dividerItem)
        sortedList.addAll(moreItems)
        sortedList.remove(moreItem)
    }

    /**
     * Rows for a notification item; built directly as ButtonItems because createItem has no case
     * for these types and would throw.
     */
    private fun buildNiagaraButtons(): ArrayList<ListItem> {
        return arrayListOf(
            ButtonItem(
                ItemType.NIAGARA_BUTTON_TAP_ACTION,
                R.drawable.ic_niagara_toggle,
                titleRes = R.string.toggle_action_label,
            ),
            ButtonItem(
                ItemType.NIAGARA_BUTTON_SWIPE_UP_ACTION,
                R.drawable.ic_swipe_up,
                titleRes = R.string.swipe_action_label,
            ),
            ButtonItem(
                ItemType.NIAGARA_BUTTON_ICON_TYPE,
                R.drawable.ic_status_icon_type,
                titleRes = R.string.status_icon_name,
            )

        )
    }

    /**
     * Appends app or shortcut rows to items in a fixed order of checks. A non-removable item gets
     * only INSTALL and REMOVE_UNINSTALLED. Otherwise app rows (uninstall state, calendar tip) come
     * first, and add-to-favorites or blacklist-add screens stop there. Full menus then add edit,
     * one blacklist row, optional usage stats, at most one suggestions row, one favorites row and
     * one media switch.
     */
    private fun addShortcutItems(info: ScreenItem, items: ArrayList<ListItem>) {
        if (!info.isRemovable) {
            items.add(createItem(ItemType.INSTALL))
            items.add(createItem(ItemType.REMOVE_UNINSTALLED))
            return
        }
        val screenType = folderController.getScreenType()
        val dataSource = host.dataSource
        // Only the home screen offers the expanded blacklist row and hiding a suggestion.
        val isStart = screenType == ScreenType.HOME
        val isFavorite = dataSource.favorites.contains(info)
        val isBlacklisted = dataSource.blacklist.contains(info)
        val isSuggestionHidden = dataSource.hiddenSuggestions.contains(info)
        val isPreinstalled = (info is AppItemInfo) && info.isPreinstalled
        val isCustomAction = (info is ShortcutInfo) && info.isCustomAction
        val isPopup = (
            screenType == ScreenType.ADD_TO_FAVORITES
            || screenType == ScreenType.BLACKLIST_ADD
        )
        if (info is AppItemInfo) {
            // Preinstalled apps get a disabled secondary-text row in place of the uninstall
            // action.
            if (isPreinstalled) {
                items.add(
                    ButtonItem(
                        ItemType.NO_UNINSTALL,
                        subtitleRes = R.string.no_uninstall,
                        category = ViewType.DVT_SECONDARY_TEXT,
                        enabled = false
                    )
                )
            } else {
                items.add(createItem(ItemType.UNINSTALL))
            }
            // 0x4000: calendar launch tip flag
            if ((info.flags and 0x4000L) == 0x4000L) {
                items.add(
                    ButtonItem(
                        ItemType.CALENDAR_LAUNCH_TIP,
                        subtitleRes = R.string.calendar_locations_tip,
                        category = ViewType.DVT_SECONDARY_TEXT,
                        enabled = false
                    )
                )
            }
        }
        if (isPopup)
            return
        items.add(
            createItem(ItemType.EDIT_ICON_OR_NAME)
        )
        // Exactly one blacklist row is added: restore when blacklisted (folder variant for custom
        // actions), the expanded add on home for non-custom items, the plain add otherwise.
        if (isBlacklisted) {
            items.add(
                createItem(if (isCustomAction) ItemType.BL_REMOVE_FOLDER else ItemType.BL_REMOVE)
            )
        } else if (isStart && !isCustomAction) {
            items.add(createItem(ItemType.EXPANDED_BL_ADD))
        } else {
            items.add(createItem(ItemType.BL_ADD))
        }
        if (info is AppItemInfo && info.hasUsageIntent) {
            items.add(createItem(ItemType.USAGE_STATS))
        }
        // A hidden suggestion always offers re-adding; hiding one is offered only on home for a
        // non-favorite that is currently in suggestions.
        if (isSuggestionHidden) {
            items.add(createItem(ItemType.SUGGESTIONS_ADD))
        } else if (isStart && !isFavorite && host.dataSource.suggestions.contains(info)) {
            items.add(createItem(ItemType.SUGGESTIONS_REMOVE))
        }
        // Favorites come before blacklist here, so an item in both lists gets FAVORITES_EDIT.
        if (isFavorite) {
            items.add(
                createItem(ItemType.FAVORITES_EDIT)
            )
        } else if (isBlacklisted) {
            items.add(
                createItem(ItemType.FAVORITES_ADD_FROM_BLACKLIST)
            )
        } else {
            items.add(createItem(ItemType.FAVORITES_ADD))
        }
        // Counts as hidden only for pro users, so a non-pro user with the item in the hidden set
        // sees the switch unchecked.
        val isMediaHidden = dataSource.hidden
            .contains(info) && host.purchaseModel.purchaseState.isPro
        // 0x10: media controls flag
        val isMediaControls = (
            (info is AppItemInfo)
            && (info.flags and 0x10L) == 0x10L
        )
        // Checked only when hidden; for example, a non-pro app with the media-controls flag gets
        // MEDIA_COLLAPSED unchecked, and an app with neither condition gets MEDIA_EXPANDED
        // unchecked.
        if (isMediaHidden || isMediaControls) {
            items.add(createSwitchItem(ItemType.MEDIA_COLLAPSED, isMediaHidden))
        } else {
            items.add(createSwitchItem(ItemType.MEDIA_EXPANDED, false))
        }
    }

    /**
     * Widget rows; their types decide their order in the list, not the order written here.
     */
    private fun buildWidgetItems(): ArrayList<ListItem> {
        return arrayListOf(
            createItem(ItemType.WIDGET_RESIZE),
            createItem(ItemType.WIDGET_FILL_SCREEN),
            createItem(ItemType.WIDGET_REPLACE_CLOCK),
            createItem(ItemType.WIDGET_REPLACE),
            createItem(ItemType.WIDGET_REMOVE),
        )
    }

    private fun buildSesameItems(): List<ListItem> {
        return listOf(
            createItem(ItemType.SESAME_SHORTCUT_ADD)
        )
    }

    /**
     * Only the two media types can become switches; any other type throws SwitchCaseException.
     */
    private fun createSwitchItem(type: ItemType, checked: Boolean): SwitchItem {
        when (type) {
            ItemType.MEDIA_EXPANDED, ItemType.MEDIA_COLLAPSED -> {
                return SwitchItem(
                    type,
                    ItemIdDefaults.get(),
                    ViewType.DVT_SWITCH,
                    ResourceUtils.getDrawable(
                        context,
                        R.drawable.ic_media_controls),
                    context.getText(R.string.media_controls),
                    context.getText(R.string.media_controls_msg),
                    checked
                )
            }
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Persists a switch change and returns whether the switch view may flip. Non-pro users get the
     * unavailable prompt and false, so neither the data nor the switch changes; pro users add or
     * remove the item from the hidden set and get true.
     */
    private fun handleCheckedChange(item: ListItem, checked: Boolean): Boolean {
        when (item.type) {
            ItemType.MEDIA_EXPANDED, ItemType.MEDIA_COLLAPSED -> {
                if (!host.purchaseModel.purchaseState.isPro) {
                    host.purchaseModel.showUnavailable(
                        null,
                        PurchaseSource.UNKNOWN
                    )
                    return false
                }
                if (checked) {
                    host.dataSource.hidden.add(selectedItemInfo)
                } else {
                    host.dataSource.hidden.remove(selectedItemInfo)
                }
                return true
            }
            else -> throw SwitchCaseException(item.type)
        }
    }

    /**
     * The whole app menu comes from addShortcutItems on the current selected item.
     */
    private fun buildSelectedItems(): ArrayList<ListItem> {
        val items = ArrayList<ListItem>()
        addShortcutItems(selectedItemInfo, items)
        return items
    }

    /**
     * A shortcut already added gets the full item menu plus one remove row (folder variant for
     * custom actions); otherwise the only row offered is SHORTCUT_ADD.
     */
    private fun buildShortcutItems(info: ShortcutInfo): ArrayList<ListItem> {
        val items = ArrayList<ListItem>()
        if (info.isAdded) {
            addShortcutItems(selectedItemInfo, items)
            if (info.isCustomAction) {
                items.add(createItem(ItemType.FOLDER_REMOVE))
            } else {
                items.add(createItem(ItemType.SHORTCUT_REMOVE))
            }
        } else {
            items.add(createItem(ItemType.SHORTCUT_ADD))
        }
        return items
    }

    /**
     * Re-reads the controller on every access and throws SwitchCaseException when the current item
     * is not a ScreenItem, so actions use the item as it is at click time.
     */
    private val selectedItemInfo: ScreenItem
        get() {
            val itemInfo = folderController.getItemInfo()
            return itemInfo as? ScreenItem ?: throw SwitchCaseException(itemInfo.toString())
        }

    /**
     * Settings-only menu; the pro row is added only when a purchase is possible and takes its
     * title and subtitle from proInfo, which this access loads.
     */
    private fun buildOpenSettingsItems(): ArrayList<ListItem> {
        val items = ArrayList<ListItem>()
        items.add(createItem(ItemType.OPEN_SETTINGS))
        if (host.purchaseModel.purchaseState.canPurchase) {
            items.add(
                ButtonItem(
                    ItemType.OPEN_PRO_SCREEN,
                    R.drawable.ic_pro,
                    title = proInfo.title,
                    subtitle = proInfo.subtitle,
                )
            )
        }
        return items
    }

    /**
     * Maps a type to its standard icon and text. Types with no case here, such as the Niagara and
     * disabled info rows, must be built as ButtonItems directly or this throws
     * SwitchCaseException.
     */
    private fun createItem(type: ItemType): ListItem {
        return when (type) {
            ItemType.UNINSTALL ->
                ButtonItem(
                    type,
                    R.drawable.ic_uninstall,
                    titleRes = R.string.uninstall,
                )
            ItemType.FAVORITES_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_favorite,
                    titleRes = R.string.favorites_add,
                )
            ItemType.FAVORITES_EDIT ->
                ButtonItem(
                    type,
                    R.drawable.ic_favorite,
                    titleRes = R.string.favorites_edit,
                )
            ItemType.FAVORITES_ADD_FROM_BLACKLIST ->
                ButtonItem(
                    type,
                    R.drawable.ic_favorite,
                    titleRes = R.string.favorites_add,
                    subtitleRes = R.string.favorites_add_from_blacklist_msg,
                )
            ItemType.BL_REMOVE,
            ItemType.BL_REMOVE_FOLDER ->
                ButtonItem(
                    type,
                    R.drawable.ic_restore,
                    titleRes = R.string.blacklist_remove_title
                )
            ItemType.EXPANDED_BL_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_ink_eraser,
                    titleRes = R.string.blacklist_add_menu,
                    subtitleRes = R.string.remove
                )
            ItemType.BL_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_remove,
                    titleRes = R.string.remove
                )
            ItemType.EDIT_ICON_OR_NAME ->
                ButtonItem(
                    type,
                    R.drawable.ic_pencil,
                    titleRes = R.string.edit_menu
                )
            ItemType.INSTALL ->
                ButtonItem(
                    type,
                    R.drawable.ic_add,
                    titleRes = R.string.install
                )
            ItemType.SUGGESTIONS_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_suggestions_add,
                    titleRes = R.string.suggestions_add,
                    subtitleRes = R.string.suggestions_add_msg,
                )
            ItemType.SUGGESTIONS_REMOVE ->
                ButtonItem(
                    type,
                    R.drawable.ic_suggestions_remove,
                    titleRes = R.string.suggestions_remove,
                    subtitleRes = R.string.suggestions_remove_msg,
                )
            ItemType.MEDIA_EXPANDED,
            ItemType.MEDIA_COLLAPSED ->
                ButtonItem(
                    type,
                    R.drawable.ic_media_controls,
                    titleRes = R.string.media_controls
                )
            ItemType.WIDGET_RESIZE ->
                ButtonItem(
                    type,
                    R.drawable.ic_settings,
                    titleRes = R.string.resize
                )
            ItemType.WIDGET_FILL_SCREEN ->
                ButtonItem(
                    type,
                    R.drawable.ic_fill_screen,
                    titleRes = R.string.primary_fill_screen
                )
            ItemType.WIDGET_REPLACE_CLOCK ->
                ButtonItem(
                    type,
                    R.drawable.ic_clock,
                    titleRes = R.string.replace_clock_type
                )
            ItemType.WIDGET_REPLACE ->
                ButtonItem(
                    type,
                    R.drawable.ic_widgets,
                    titleRes = R.string.replace_widget
                )
            ItemType.WIDGET_REMOVE ->
                ButtonItem(
                    type,
                    R.drawable.ic_delete,
                    titleRes = R.string.remove_widget
                )
            ItemType.FOLDER_REMOVE,
            ItemType.SHORTCUT_REMOVE ->
                ButtonItem(
                    type,
                    R.drawable.ic_remove,
                    titleRes = R.string.remove
                )
            ItemType.SHORTCUT_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_add,
                    titleRes = R.string.shortcut_add
                )
            ItemType.SESAME_SHORTCUT_ADD ->
                ButtonItem(
                    type,
                    R.drawable.ic_add,
                    titleRes = R.string.sesame_name
                )
            ItemType.REMOVE_UNINSTALLED ->
                ButtonItem(
                    type,
                    R.drawable.ic_clear,
                    titleRes = R.string.remove_uninstalled
                )
            ItemType.OPEN_SETTINGS ->
                ButtonItem(
                    type,
                    R.drawable.ic_settings,
                    titleRes = R.string.settings
                )
            ItemType.OPEN_PRO_SCREEN ->
                ButtonItem(
                    type,
                    R.drawable.ic_upgrade,
                    titleRes = R.string.purchase_title
                )
            ItemType.CALENDAR_LAUNCH_TIP ->
                ButtonItem(
                    type,
                    R.drawable.ic_calendar,
                    titleRes = R.string.calendar_tip_title
                )
            ItemType.USAGE_STATS ->
                ButtonItem(
                    type,
                    R.drawable.ic_usage_stats,
                    titleRes = R.string.usage_stats
                )
            else -> throw SwitchCaseException(type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is the ViewType ordinal returned by getItemViewType, so it maps back to the
        // same enum entry.
        val type = ViewType.values()[viewType]
        return when (type) {
            ViewType.DVT_DEFAULT ->
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_more_item,
                        parent,
                        false
                    ),
                    this,
                )
            // Divider and more rows use plain BaseViewHolders; any ButtonItem given one of these
            // categories would fail its cast to ItemViewHolder when bound.
            ViewType.DVT_DIVIDER ->
                BaseViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.view_divider, parent, false),
                    this,
                )
            ViewType.DVT_SECONDARY_TEXT ->
                ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_more_secondary_text,
                        parent,
                        false
                    ),
                    this,
                )
            ViewType.DVT_MORE ->
                BaseViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.view_more, parent, false),
                    this,
                )
            ViewType.DVT_SWITCH ->
                SwitchViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_more_switch_item,
                        parent,
                        false
                    ),
                    this,
                )
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        // Stops any animation still running on a recycled row so it does not carry over to the
        // next row bound there.
        holder.itemView.clearAnimation()
    }

    override fun getItemCount(): Int {
        return sortedList.size()
    }

    override fun getItemViewType(position: Int): Int {
        // A row's category picks its layout; rows sharing a category share recycled holders.
        return sortedList.get(position).category.ordinal
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        sortedList.get(position).bindViewHolder(holder)
    }

    override fun getItemId(position: Int): Long {
        return sortedList.get(position).itemId
    }

    /**
     * Creating any holder registers the adapter's click listener on its root view, once per holder
     * instance.
     */
    open class BaseViewHolder(itemView: View, adapter: ItemListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        init {
            adapter.bindItemClick(this, itemView)
        }
    }

    open class ItemViewHolder(itemView: View, adapter: ItemListAdapter) :
        BaseViewHolder(itemView, adapter) {
        /**
         * Nullable because not every inflated layout has all three views; binding skips any that
         * are absent.
         */
        val iconView: ImageView? = itemView.findViewById(R.id.view_more_item_icon)

        val titleView: TextView? = itemView.findViewById(R.id.view_more_item_title)

        val subtitleView: TextView? = itemView.findViewById(R.id.view_more_item_subtitle)
    }

    class SwitchViewHolder(itemView: View, adapter: ItemListAdapter) : ItemViewHolder(itemView, adapter) {
        val switchView: SwitchCompat = itemView.findViewById(R.id.view_more_item_switch)
    }

    /**
     * Base row ordered by ItemType ordinal with order as tie-breaker. order stays 0 in the code
     * here, so two rows of the same type compare equal. Rows are not clickable and bind nothing
     * unless a subclass overrides.
     */
    open inner class ListItem(
        @get:JvmName("getType")
        val type: ItemType,
        @get:JvmName("getItemId")
        val itemId: Long,
        val category: ViewType
    ) : Comparable<ListItem> {
        private var order = 0
        override fun compareTo(other: ListItem): Int {
            val order = type.compareTo(other.type)
            return if (order == 0) this.order - other.order else order
        }

        open val isClickable: Boolean
            get() = false

        open fun onItemClick(holder: RecyclerView.ViewHolder, btn: View) {
            // no-op
        }

        open fun bindViewHolder(holder: RecyclerView.ViewHolder) {
            // no-op
        }
    }

    /**
     * Icon, title and subtitle default from their resource ids, with 0 meaning none; defaults are
     * evaluated left to right, so each resource id is set before the value built from it.
     */
    open inner class ButtonItem(
        type: ItemType,
        iconRes: Int = 0,
        icon: Drawable? = if (iconRes != 0) context.getDrawable(iconRes) else null,
        titleRes: Int = 0,
        title: CharSequence? = if (titleRes != 0) context.getString(titleRes) else null,
        subtitleRes: Int = 0,
        subtitle: CharSequence? = if (subtitleRes != 0) context.getString(subtitleRes) else null,
        itemId: Long = ItemIdDefaults.get(),
        category: ViewType = ViewType.DVT_DEFAULT,
        enabled: Boolean = true
    ) : ListItem(type, itemId, category) {
        private val icon: Drawable? = icon
        private val title: CharSequence? = title
        private val subtitle: CharSequence? = subtitle
        private var enabled = enabled
        /**
         * Final so subclasses cannot override it: a disabled row never reacts to clicks.
         */
        final override val isClickable: Boolean get() = enabled
        override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
            super.bindViewHolder(holder)
            // Assumes an ItemViewHolder, which holds for the DVT_DEFAULT, DVT_SECONDARY_TEXT and
            // DVT_SWITCH categories.
            val _holder = holder as ItemViewHolder
            _holder.iconView?.setImageDrawable(this.icon)
            _holder.titleView?.text = this.title
            _holder.subtitleView?.also { view ->
                val text = this.subtitle
                // A null or empty subtitle hides its view, so a recycled holder never shows a
                // previous row's subtitle.
                if (text.isNullOrEmpty()) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.text = text
                }
            }
        }

    }

    /**
     * Button row with a switch; checked is fixed at construction, and every rebind resets the
     * switch to that value.
     */
    inner class SwitchItem(
        type: ItemType,
        itemId: Long,
        category: ViewType,
        icon: Drawable?,
        title: CharSequence?,
        subtitle: CharSequence?,
        private val checked: Boolean
    ) : ButtonItem(
        type,
        icon = icon,
        title = title,
        subtitle = subtitle,
        itemId = itemId,
        category = category
    ) {
        override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
            super.bindViewHolder(holder)
            val _holder = holder as SwitchViewHolder
            _holder.switchView.isChecked = this.checked
        }

        override fun onItemClick(holder: RecyclerView.ViewHolder, btn: View) {
            super.onItemClick(holder, btn)
            val _holder = holder as SwitchViewHolder
            // Flips only the switch view; persisting the new state is done earlier by
            // handleCheckedChange in the click listener.
            _holder.switchView.toggle()
        }
    }

    /**
     * Placeholder row for the hidden part of the menu; binds nothing and, unlike the base row, is
     * clickable.
     */
    inner class MoreItem(
        type: ItemType,
        itemId: Long,
        category: ViewType
    ) : ListItem(type, itemId, category) {

        override val isClickable: Boolean
            get() = selectable

        private val selectable = true

    }
}
