package app.purchase

import androidx.recyclerview.widget.RecyclerView

/**
 * What the home list's touch callback (drag and swipe) asks of the adapter.
 */
interface ItemAdapterDelegate {
    fun isSwipeable(item: AdapterItem): Boolean

    fun onSwiped(holder: HomeAdapter.BaseViewHolder, direction: Int)

    /** Moves the row at [from] to [to]; true when it moved. */
    fun onMoveFrom(from: Int, to: Int): Boolean

    fun getItem(holder: RecyclerView.ViewHolder): AdapterItem?

    fun onItemSelected(holder: HomeAdapter.BaseViewHolder, selected: Boolean)

    fun onItemCleared(holder: HomeAdapter.BaseViewHolder)

    fun onItemReleased(holder: RecyclerView.ViewHolder)
}
