package app.purchase

import app.purchase.CheckableAdapter.CheckableViewHolder

internal interface ListenerRegistry : Subscribable {
   fun addListener(listener: CheckableViewHolder)
}
