package app.purchase

import android.view.View

/**
 * What a home list view holder asks of its adapter: to route taps and long presses on its views to its row, and to
 * rebind it.
 */
interface ItemInteractionListener {
    /** Routes taps on [v] to the row bound in [holder]. */
    fun setDragListener(holder: HomeAdapter.BaseViewHolder, v: View)

    /** Routes long presses on [v] to the row bound in [holder]. */
    fun setOnLongClick(holder: HomeAdapter.BaseViewHolder, v: View)

    /** Binds the row of [holder] again. */
    fun refreshItem(holder: HomeAdapter.BaseViewHolder)
}
