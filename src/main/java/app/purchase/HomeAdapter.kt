/*
 * Supplies a RecyclerView with rows of AdapterItem and hands each row's binding, IDs, view type,
 * clicks, long clicks and swipes to the item itself. It leaves the choice of what may move or
 * swipe, and all drag handling, to launcher.homeController. submitItems replaces the whole list,
 * either with a full remove-and-insert or with a DiffUtil diff, and payload binds refresh only
 * part of a row. The companion create turns each item's viewType() into a holder class. The holder
 * constructors call back into the adapter, through ItemInteractionListener, to attach click and
 * long-click listeners. Every handler reads bindingAdapterPosition and checks it for NO_POSITION
 * before it indexes the list.
 */
package app.purchase

import dralalio.launcher.R
import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherHost
import common.ErrorReporter
import dralalio.launcher.notification.NotificationActionItem
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.ItemHostWidget
import dralalio.launcher.widget.WidgetItemViewHolder
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

class HomeAdapter(private val launcher: LauncherHost) : RecyclerView.Adapter<HomeAdapter.BaseViewHolder>(),
    ItemAdapterDelegate, Serializable, ItemInteractionListener {
    /**
     * The current rows. The code never changes this list in place: submitItems and onMoveFrom each
     * assign a new list, so a reference returned earlier by getItems stays an older snapshot.
     */
    private var items = emptyList<AdapterItem>()

    override fun getItemCount() = items.size

    init {
        // With stable IDs, RecyclerView matches holders by each item's getItemId() instead of by
        // position, so two rows must not share an ID.
        setHasStableIds(true)
    }

    private fun notifyAllRemoved() {
        // Uses the current size, so it has to run before items is reassigned, as in the clear
        // branch of submitItems.
        notifyItemRangeRemoved(0, items.size)
    }

    private fun notifyAllInserted() {
        // Uses the size of the list already assigned, so it has to run after the assignment.
        notifyItemRangeInserted(0, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return Companion.create(launcher, this, parent, viewType)
    }

    override fun isSwipeable(item: AdapterItem) = launcher.homeController.canSwipe(item)

    override fun onSwiped(holder: BaseViewHolder, direction: Int) {
        // A holder that is being removed or is not yet laid out reports NO_POSITION, and the swipe
        // is dropped instead of indexing with -1.
        val adapterPosition = holder.bindingAdapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        items[adapterPosition].onSwiped(adapterPosition, direction)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops any animation on the view so that a recycled view does not carry a running
        // animation into its next attach.
        holder.clearHolderAnimation()
    }

    /**
     * Chooses one of three update paths. With an empty current list, the new rows are simply
     * inserted, and clear is ignored. With clear set, every old row is reported removed and then
     * every new row inserted; for example, 5 old and 3 new rows give remove(0,5) then insert(0,3).
     * Otherwise DiffUtil reports only the moves, changes, inserts and removals it finds.
     */
    fun submitItems(newItems: List<AdapterItem>, clear: Boolean) {
        if (items.isEmpty()) {
            items = newItems
            notifyAllInserted()
            return
        }
        if (clear) {
            notifyAllRemoved()
            items = newItems
            notifyAllInserted()
        } else {
            // The diff is worked out on the calling thread, while items still holds the old list
            // that the callback compares against. It is dispatched only after the swap, so
            // RecyclerView reads the new size.
            val result = DiffUtil.calculateDiff(ItemDiffCallback(items, newItems))
            items = newItems
            result.dispatchUpdatesTo(this)
        }
    }

    override fun onItemReleased(holder: RecyclerView.ViewHolder) {
        // Tells the home controller that a drag ended when the user lets go of a row.
        launcher.homeController.onDragFinished()
    }

    fun indexOfItem(info: ItemInfo): Int {
        // Only BaseLauncherPage rows are searched, and their item is compared with ==. The result
        // is -1 when no row matches.
        return items.indexOfFirst { it is BaseLauncherPage && it.item == info }

    }

    fun notifyAllChanged() {
        notifyItemRangeChanged(0, items.size)
    }

    /**
     * Returns the home controller's verdict. Only when the move is allowed does the local list
     * change, before the controller's own list. Example: [A,B,C] with from 0 and to 2 gives
     * removeAt(0)=A, leaving [B,C], then add(2,A), giving [B,C,A]. No notify call is made here.
     */
    override fun onMoveFrom(from: Int, to: Int) = launcher.homeController.canMoveItem(from, to).also { moved ->
        if (moved) {
            items = items.toMutableList().apply { add(to, removeAt(from)) }
            launcher.homeController.moveItems(from, to)
        }
    }

    /**
     * In spite of its name, this installs a click listener. The listener forwards the tap to the
     * item at the holder's current position, so a moved row still reaches the right item.
     */
    override fun setDragListener(holder: BaseViewHolder, v: View) {
        v.setOnClickListener {
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }

            items[adapterPosition].onClick(holder, it)
        }
    }

    override fun setOnLongClick(holder: BaseViewHolder, v: View) {
        v.setOnLongClickListener { onLongClick(holder, it) }
    }

    /**
     * Returns false when the position is unknown, so the long press is left unconsumed. Otherwise
     * the item decides.
     */
    fun onLongClick(holder: BaseViewHolder, v: View): Boolean {
        val adapterPosition = holder.bindingAdapterPosition
        return adapterPosition != RecyclerView.NO_POSITION && items[adapterPosition].onLongClick(holder, v)
    }

    override fun getItem(holder: RecyclerView.ViewHolder): AdapterItem? {
        val adapterPosition = holder.bindingAdapterPosition
        // Checks the size as well as NO_POSITION, so a position past the end of the current list
        // gives null instead of an exception.
        return if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < items.size) {
            items[adapterPosition]
        } else {
            null
        }
    }

    /**
     * Serves as the stable ID enabled in init.
     */
    override fun getItemId(position: Int) = items[position].getItemId()

    /**
     * create uses this number to pick the holder class.
     */
    override fun getItemViewType(position: Int) = items[position].viewType()

    override fun refreshItem(holder: BaseViewHolder) {
        // A plain notifyItemChanged carries no payload, so the row goes through bindItem in full.
        val adapterPosition = holder.bindingAdapterPosition
        if (adapterPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(adapterPosition)
        }
    }

    override fun onItemSelected(holder: BaseViewHolder, selected: Boolean) {
        val item = getItem(holder)
        // Holders that are not an ItemViewHolder never start a drag, and a row whose flags lack 4
        // does nothing either. Only a null item, on an ItemViewHolder, is reported.
        val itemHolder = holder as? ItemViewHolder
        if (itemHolder != null) {
            // Only items whose flags contain 4 start a shortcut drag.
            if (item != null && (item.flags() and 4) != 0) {
                // Gives haptic feedback first. The item is then cast to BaseLauncherPage, and its
                // ItemInfo and icon view are given to the drag helper.
                LauncherUtil.performFeedback(launcher.context)
                launcher.homeController.getDragHelper().startDrag((item as BaseLauncherPage).item, itemHolder.getIconImageView())
            } else if (item == null) {
                ErrorReporter.report(RuntimeException("hsi == null || viewHolder.iconImageView == null"))
            }
        }
    }

    override fun onItemCleared(holder: BaseViewHolder) {
        // Ends the drag begun in onItemSelected once the row's selection clears.
        launcher.homeController.getDragHelper().endDrag()
    }

    companion object {
        /**
         * Maps each view type to its holder and layout. Types 7, 21 and 23, negative types and
         * types above 27 throw SwitchCaseException. When the fourth argument is false,
         * BaseViewHolder does not wire the click and long-click listeners on the whole row view.
         */
        fun create(
            launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup, viewType: Int
        ): BaseViewHolder {
            return when (viewType) {
                0 -> {
                    // The default app row, which can be dragged.
                    ItemViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_app, parent, false
                        )
                    )
                }

                1 -> {
                    // A spacer row with no click or long-click listeners.
                    BaseViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_space, parent, false
                        ), false
                    )
                }

                2 -> ShortcutViewHolder(launcher, listener, parent)

                3 -> {
                    LinkViewHolder(launcher, listener, parent)
                }

                4 -> {
                    // For DetailedToggleViewHolder the last argument reaches ToggleViewHolder as
                    // isDraggable, and attach itself is always true there.
                    DetailedToggleViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_toggle, parent, false
                        ), true
                    )
                }

                5 -> ChipViewHolder(launcher, listener, parent)

                6 -> {
                    HeaderViewHolder(launcher, listener, parent)
                }

                // A section title that does not take taps.
                8 -> {
                    TextViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_section_title, parent, false
                        ), false
                    )
                }

                9 -> {
                    // Uses the same layout as type 19, but with dragging switched off.
                    ItemViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.app_list_item, parent, false
                        ), isDraggable = false
                    )
                }

                10 -> ChoiceViewHolder(launcher, listener, parent)

                11 -> {
                    ChoiceHeaderViewHolder(launcher, listener, parent)
                }

                12 -> {
                    DragHandleViewHolder(launcher, listener, parent)
                }

                13 -> {
                    TextViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.app_list_text, parent, false
                        )
                    )
                }

                14 -> {
                    TextViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_text_message, parent, false
                        )
                    )
                }

                15 -> {
                    // Action rows are built as ItemViewHolder with dragging switched off, as are
                    // types 9 and 24.
                    ItemViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_action, parent, false
                        ), isDraggable = false
                    )
                }

                // A placeholder for an empty widget, with no row listeners.
                16 -> WidgetViewHolder(
                    launcher, listener, LayoutInflater.from(parent.context).inflate(
                        R.layout.item_widget_empty, parent, false
                    ), false
                )

                17 -> {
                    WidgetItemViewHolder(launcher, listener, parent)
                }

                18 -> {
                    ItemHostWidget(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_widget_host, parent, false
                        )
                    )
                }

                19 -> {
                    // Uses the same layout as type 9, but keeps the default drag setting.
                    ItemViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.app_list_item, parent, false
                        )
                    )
                }

                20 -> {
                    ItemHostWidget(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.app_widget_container, parent, false
                        )
                    )
                }

                22 -> {
                    NotificationViewHolder(launcher, listener, parent, false)
                }

                24 -> {
                    ItemViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_suggestion, parent, false
                        ), isDraggable = false
                    )
                }

                25 -> {
                    BannerViewHolder(launcher, listener, parent)
                }

                26 -> {
                    // An icon row whose drawable is loaded once for each holder created.
                    IconViewHolder(
                        launcher, listener, parent, launcher.context.getDrawable(R.drawable.ic_icon_row)
                    )
                }

                27 -> {
                    TypefaceViewHolder(
                        launcher, listener, LayoutInflater.from(parent.context).inflate(
                            R.layout.item_typeface, parent, false
                        ), false
                    )
                }

                else -> throw SwitchCaseException(viewType)
            }
        }
    }

    /**
     * An empty payload list means a full bind. Otherwise each payload is handled in turn: 1
     * registers the holder with a ListenerRegistry item, 3 selects a conversation on a
     * NotificationActionItem, and 2 binds a MediaItem again. Other payloads, and items of the
     * wrong kind, are skipped without any bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            items[position].bindItem(holder)
            return
        }

        val item = items[position]
        for (payload in payloads) {
            if (payload == 1) {
                (item as? ListenerRegistry)?.addListener(holder as CheckableViewHolder)
            } else if (payload == 3) {
                (item as? NotificationActionItem)?.selectConversation(holder)
            } else if (payload == 2) {
                (item as? MediaItem)?.bindItem(holder)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Used when RecyclerView binds without payloads.
        items[position].bindItem(holder)
    }

    /**
     * DiffUtil first asks isSameItem to pair old and new rows, which finds moves. It asks
     * isContentSame only for pairs that are the same item, to decide whether a paired row needs a
     * change notification.
     */
    private class ItemDiffCallback(
        private val oldList: List<AdapterItem>, private val newList: List<AdapterItem>
    ) :
        DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].isContentSame(newList[newItemPosition])

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].isSameItem(newList[newItemPosition])
    }

    /**
     * The root of every holder. With attach true, the whole row view forwards taps and long
     * presses to the adapter.
     */
    open class BaseViewHolder(
        private val launcher: LauncherHost,
        listener: ItemInteractionListener,
        view: View,
        attach: Boolean = true
    ) :
        RecyclerView.ViewHolder(view) {

        init {
            if (attach) {
                // Runs while the subclass is still being built, so the listener may only keep this
                // holder for later use. The lambdas it installs read bindingAdapterPosition only
                // when they fire.
                listener.setDragListener(this@BaseViewHolder, view)
                listener.setOnLongClick(this@BaseViewHolder, view)
            }

        }

        fun clearHolderAnimation() {
            itemView.clearAnimation()
        }

        protected fun getLauncher(): LauncherHost {
            return launcher
        }

        /**
         * Fixed at false here. The adapter's own isSwipeable asks the home controller and does not
         * call this method.
         */
        open fun isSwipeable(): Boolean {
            return false
        }

        override fun toString(): String {
            return "Gw7v2zWyf/AqaQ()"
        }
    }

    /**
     * Starts a drag as soon as a finger touches the icon container. The listener returns false, so
     * the click listener set by IconViewHolder still receives the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    class DragHandleViewHolder(
        launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup
    ) : IconViewHolder(
        launcher, listener, parent, launcher.context.getDrawable(R.drawable.ic_drag)
    ) {
        init {
            getIconContainer().setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    launcher.homeController.getDragHelper()
                        .dispatch(DragAction.START_DRAG, this@DragHandleViewHolder)
                }
                false
            }
        }

    }

    /**
     * Inflates the drawer row layout and shows the given drawable, which may be null. Taps on the
     * icon container are forwarded in the same way as taps on the whole row.
     */
    open class IconViewHolder(
        launcher: LauncherHost,
        listener: ItemInteractionListener,
        parent: ViewGroup,
        drawable: Drawable?
    ) : ItemViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_view, parent, false)
    ) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val iconContainer: View = itemView.findViewById(R.id.container)

        init {
            iconView.setImageDrawable(drawable)
            listener.setDragListener(this@IconViewHolder, iconContainer)
        }

        fun getIconView(): ImageView {
            return iconView
        }

        fun getIconContainer(): View {
            return iconContainer
        }

        override fun toString(): String {
            return "AAj8zR+xdsImfkMsZJ1XYHI{" + super.toString() + "}"
        }
    }

    /**
     * Sets the title's typeface once, when the holder is created, from the font set with both
     * selector flags false. The !! throws if the layout has no tv_title.
     */
    class TypefaceViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean) :
        TextViewHolder(
            launcher, listener, view, attach
        ) {
        private val subtitleView: TextView = view.findViewById(R.id.tv_subtitle)

        init {
            getTitleView()!!.typeface = launcher.fontManager.fontSet.selectTypeface(false, false)
        }

        fun getSubtitleView(): TextView {
            return subtitleView
        }

        /** The title line (TextRow binds it). */
        fun title(): TextView = getTitleView()!!

        /** The subtitle line (TextRow binds it). */
        fun subtitle(): TextView = subtitleView

    }

    /**
     * The title is nullable because some of the layouts this class inflates may have no tv_title.
     */
    open class TextViewHolder(
        launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean = true
    ) : BaseViewHolder(launcher, listener, view, attach) {
        private var titleView: TextView? = view.findViewById(R.id.tv_title)

        fun getTitleView(): TextView? {
            return titleView
        }
    }

    class LinkViewHolder(
        launcher: LauncherHost, listener: ItemInteractionListener, view: ViewGroup
    ) : BaseViewHolder(
        launcher, listener, LayoutInflater.from(view.context).inflate(R.layout.item_image_link, view, false)
    ) {
        private val actionView: View = itemView.findViewById(R.id.link_card)
        private var linkImage: ImageView? = itemView.findViewById(R.id.iv_image)
        private val linkTitle: TextView = itemView.findViewById(R.id.tv_link)
        private val linkView: View = itemView.findViewById(R.id.iv_action)
        private var linkSubtitle: TextView? = itemView.findViewById(R.id.tv_title)

        /**
         * Returns the iv_action view. The link_card view held in actionView only receives the
         * themed background in init.
         */
        fun getActionView(): View {
            return linkView
        }

        /**
         * Returns the underlined tv_link text.
         */
        fun getLinkView(): TextView {
            return linkTitle
        }

        fun getLinkImage(): ImageView? {
            return linkImage
        }

        fun getLinkSubtitle(): TextView? {
            return linkSubtitle
        }

        init {
            // The or keeps the paint flags already set and adds the underline.
            linkTitle.paintFlags = linkTitle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            IconTheme(launcher.context).applyBackground(actionView)
            IconTheme(launcher.context).applyTint(linkView)
        }

        override fun toString(): String {
            return "BAnswyu0duMHdFgAboM{" + super.toString() + "}"
        }
    }

    /**
     * Passes attach and isDraggable on to ItemViewHolder unchanged. The switch row and toggle
     * container are nullable, so layouts without them still work.
     */
    open class ToggleViewHolder(
        launcher: LauncherHost,
        listener: ItemInteractionListener,
        view: View,
        attach: Boolean,
        isDraggable: Boolean
    ) : ItemViewHolder(launcher, listener, view, attach, isDraggable) {
        private val toggleRow: View? = view.findViewById(R.id.switch_row)
        private val toggleContainer: View? = view.findViewById(R.id.toggle_container)

        init {
            if (toggleRow != null) {
                toggleRow.findViewById<ImageView>(R.id.icon)
                toggleRow.findViewById<TextView>(R.id.switch_text)
            }
        }

        /**
         * Fixed values that subclasses replace by overriding isSelectable and isToggleEnabled.
         */
        private val selectable = true

        private val toggleEnabled = true

        open fun isToggleEnabled() = toggleEnabled

        open fun isSelectable() = selectable

        fun getToggleContainer(): View? {
            return toggleContainer
        }

        fun getToggleRow(): View? {
            return toggleRow
        }

        /** The state of the check box in the switch row (false when the row has none). */
        val isChecked: Boolean
            get() = toggleRow?.findViewById<CompoundButton>(R.id.checkbox)?.isChecked ?: false

        override fun toString(): String {
            return "HhDj3BiZeucickcXXZhWckil8chHPA{" + super.toString() + "}"
        }
    }

    class ChoiceHeaderViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: ViewGroup) :
        CheckableViewHolder(
            launcher, listener, view, R.layout.item_choice_header
        )

    /**
     * The false argument ends up as isDraggable, and the showDragHandle override keeps the
     * drag_handle view from being wired.
     */
    class ChipViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: ViewGroup) :
        DetailedToggleViewHolder(
            launcher, listener, LayoutInflater.from(view.context).inflate(R.layout.item_chip_group, view, false),
            false
        ) {

        private val chipIcon: ImageView = itemView.findViewById(R.id.iv_logo)
        private val chipBadge: ImageView = itemView.findViewById(R.id.iv_badge)
        private val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)
        private val chipToggleEnabled = true
        // The notification's large icon and big picture (NotificationItem binds them)
        val largeIconView: ImageView = itemView.findViewById(R.id.iv_large_icon)
        val bigPictureView: ImageView = itemView.findViewById(R.id.iv_big_picture)

        /**
         * Always true here, where DetailedToggleViewHolder returns false.
         */
        override fun isToggleEnabled(): Boolean {
            return chipToggleEnabled
        }

        fun getChipIcon(): ImageView {
            return chipIcon
        }

        fun getChipBadge(): ImageView {
            return chipBadge
        }

        fun getChipGroup(): ChipGroup {
            return chipGroup
        }

        override fun toString(): String {
            return "CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{" + super.toString() + "}"
        }

        override fun showDragHandle() = false
    }

    /**
     * Always passes attach=true to ToggleViewHolder, and its own attach argument as isDraggable.
     * The layout must contain header, header_title, header_subtitle, header_link, tv_subtitle and
     * header_subtitle_summary, because each is held in a non-null field.
     */
    open class DetailedToggleViewHolder(
        launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean
    ) :
        ToggleViewHolder(launcher, listener, view, true, attach) {
        private var detailToggleEnabled = false
        private val headerView: View = itemView.findViewById(R.id.header)
        private val titleView: TextView = headerView.findViewById(R.id.header_title)
        private val subtitleView: TextView = headerView.findViewById(R.id.header_subtitle)
        private val linkTextView: TextView = headerView.findViewById(R.id.header_link)
        private val detailView: AppCompatTextView = view.findViewById(R.id.tv_subtitle)
        // Shown when the row's notification has a summary line (NotificationItem.bindSubtitle)
        val subtitleSummaryView: View = headerView.findViewById(R.id.header_subtitle_summary)

        private val dragEnabled = true

        init {
            // Forwards taps on drag_handle as row clicks, like setDragListener does everywhere.
            if (showDragHandle()) {
                listener.setDragListener(
                    this@DetailedToggleViewHolder, view.findViewById(R.id.drag_handle)
                )
            }
        }

        /**
         * Called from this class's init, before a subclass's own fields are set, so an override
         * must not read subclass fields. ChipViewHolder's constant false is one such override.
         */
        protected open fun showDragHandle() = true

        fun getSubtitleTextView(): TextView {
            return subtitleView
        }

        fun getLinkTextView(): TextView {
            return linkTextView
        }

        fun getTextView(): AppCompatTextView {
            return detailView
        }

        fun getTitleTextView(): TextView {
            return titleView
        }

        override fun isSelectable(): Boolean {
            return dragEnabled

        }

        override fun isToggleEnabled(): Boolean {
            return detailToggleEnabled
        }

        override fun toString(): String {
            return "HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{" + super.toString() + "}"
        }

    }

    /**
     * The layout must contain a checkbox. The container view that starts drags is optional.
     */
    abstract class CheckableViewHolder(
        launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup, layoutId: Int
    ) :
        ItemViewHolder(
            launcher, listener, LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        ) {
        private val checkBox: CompoundButton = itemView.findViewById(R.id.checkbox)
        private val dragHandle = itemView.findViewById<View>(R.id.container)

        init {
            if (dragHandle != null) {
                listener.setDragListener(this@CheckableViewHolder, dragHandle)
                // A touch-down on the container starts a drag. Returning false lets the tap still
                // reach the click listener installed just above.
                dragHandle.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        launcher.homeController.getDragHelper()
                            .dispatch(DragAction.START_DRAG, this@CheckableViewHolder)
                    }
                    false
                }
            }

        }

        fun getCheckBox(): CompoundButton {
            return checkBox
        }

        fun getDragHandle(): View? {
            return dragHandle

        }

        override fun toString(): String {
            return "Dg/vzxa8cfgqTV0BfLlcaWSv7w{" + super.toString() + "}"
        }
    }

    class ChoiceViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
        CheckableViewHolder(launcher, listener, parent, R.layout.item_choice)

    /** Binds a row again where the list shows it. */
    val itemNotifier = ItemNotifier()

    /**
     * Finds the row with indexOf, which uses equals, and ignores rows that are no longer in the
     * list. Example: with animate false, a row at position 4 gets notifyItemChanged(4, 2), and
     * onBindViewHolder then calls MediaItem.bindItem instead of doing a full bind.
     */
    inner class ItemNotifier {
        /** Binds [row] again; without [animate] the change is payload 2 (a [MediaItem] binds anew), so the list doesn't cross-fade the row. */
        fun notifyItemChanged(row: ScrollItemListener, animate: Boolean) {
            val position = getItems().indexOf(row)
            if (position < 0) return
            if (animate) notifyItemChanged(position) else notifyItemChanged(position, 2)
        }
    }

    /**
     * Returns the current list. Because updates replace the list, a caller that keeps the result
     * holds a snapshot, not a live view.
     */
    fun getItems(): List<AdapterItem> {
        return items
    }
}
