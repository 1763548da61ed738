package app.purchase

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * The home list's drag and swipe handling: rows move up and down when dragged (drags are started by the view holders,
 * not by a long press) and rows the delegate lets swipe go left or right. [dragDirs]/[swipeDirs] add directions
 * to every row.
 */
class DragTouchCallback(
    private val dragDirs: Int,
    private val swipeDirs: Int,
    private val delegate: ItemAdapterDelegate
) : ItemTouchHelper.Callback() {

    /** False while rows must stay put (e.g. until the first start has loaded the apps). */
    var enabled = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!enabled) return 0
        val item = delegate.getItem(viewHolder) ?: return 0
        val drag = dragDirs or ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipe = swipeDirs or if (delegate.isSwipeable(item)) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean = delegate.onMoveFrom(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        delegate.onSwiped(viewHolder as HomeAdapter.BaseViewHolder, direction)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is HomeAdapter.BaseViewHolder && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            delegate.onItemSelected(viewHolder, true)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is HomeAdapter.BaseViewHolder) delegate.onItemCleared(viewHolder)
        delegate.onItemReleased(viewHolder)
    }
}
