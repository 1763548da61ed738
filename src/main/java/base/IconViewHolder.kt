package base

typealias IconViewHolder = app.purchase.HomeAdapter.ItemViewHolder
