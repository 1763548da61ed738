package app.purchase

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Lets the notification rows of the actions popup be swiped away sideways ([ActionItems.onSwiped]). */
class SwipeCallback(dragDirs: Int, swipeDirs: Int, private val items: ActionItems) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (items.isSwipeable(viewHolder.bindingAdapterPosition)) ItemTouchHelper.START or ItemTouchHelper.END
        else super.getSwipeDirs(recyclerView, viewHolder)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        items.onSwiped(viewHolder.bindingAdapterPosition)
    }
}
