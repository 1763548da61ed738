package app.purchase

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.ExpandedNotif

/**
 * The rows of the item actions popup ([ActionsDialogModel]): the app's notifications (view type 5, bound by the
 * notification itself), then the shortcut rows the popup was opened with. Shown by NotificationReplyDialog.
 */
class ActionItems(
    private val launcher: LauncherHost,
    private val scrollListeners: List<ScrollItemListener>
) : RecyclerView.Adapter<HomeAdapter.BaseViewHolder>(), ItemInteractionListener {

    private val notifications = ArrayList<ExpandedNotif>()
    private var shortcutRows: List<ScrollItemListener> = emptyList()

    override fun getItemCount(): Int = notifications.size + shortcutRows.size

    override fun getItemViewType(position: Int): Int =
        if (position < notifications.size) NOTIFICATION_TYPE else shortcutRows[position - notifications.size].viewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAdapter.BaseViewHolder =
        HomeAdapter.create(launcher, this, parent, viewType)

    override fun onBindViewHolder(holder: HomeAdapter.BaseViewHolder, position: Int) {
        if (position < notifications.size) {
            notifications[position].item.setupRow(launcher, holder as HomeAdapter.ChipViewHolder, false)
        } else {
            shortcutRows[position - notifications.size].bindItem(holder)
        }
    }

    /** Shows the shortcut rows of the app (again). */
    fun refreshIntent() {
        shortcutRows = scrollListeners
        notifyDataSetChanged()
    }

    /** Replaces the notification rows by [items]. */
    fun setNotifications(items: List<ExpandedNotif>) {
        notifications.clear()
        notifications.addAll(items)
        notifyDataSetChanged()
    }

    /** Adds [item] as the first notification row (the notification a pending reply answers). */
    fun addItem(item: ExpandedNotif) {
        notifications.removeAll { it.item.sameKeyAs(item.item) }
        notifications.add(0, item)
        notifyDataSetChanged()
    }

    fun hasAppShortcuts(): Boolean = scrollListeners.isNotEmpty()

    /** True when the row at [position] is a notification that may be swiped away. */
    fun isSwipeable(position: Int): Boolean = position in notifications.indices && notifications[position].item.canBeDismissed()

    /** The notification row at [position] was swiped away: the notification is removed. */
    fun onSwiped(position: Int) {
        if (position !in notifications.indices) return
        notifications.removeAt(position).item.removeFrom(launcher, false)
        notifyItemRemoved(position)
    }

    override fun setDragListener(holder: HomeAdapter.BaseViewHolder, v: View) {
        v.setOnClickListener {
            val position = holder.bindingAdapterPosition
            when {
                position == RecyclerView.NO_POSITION -> Unit
                position < notifications.size -> notifications[position].item.open(launcher, it)
                else -> shortcutRows[position - notifications.size].onClick(holder, it)
            }
        }
    }

    override fun setOnLongClick(holder: HomeAdapter.BaseViewHolder, v: View) {
        v.setOnLongClickListener {
            val position = holder.bindingAdapterPosition
            position != RecyclerView.NO_POSITION && position >= notifications.size &&
                    shortcutRows[position - notifications.size].onLongClick(holder, it)
        }
    }

    override fun refreshItem(holder: HomeAdapter.BaseViewHolder) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    companion object {
        /** HomeAdapter's view type of a notification row (ChipViewHolder). */
        const val NOTIFICATION_TYPE = 5
    }
}
