/*
 * A Subscribable that also accepts CheckableViewHolder listeners.
 */
package app.purchase

import app.purchase.HomeAdapter.CheckableViewHolder

internal interface ListenerRegistry : Subscribable {
   fun addListener(listener: CheckableViewHolder)
}
