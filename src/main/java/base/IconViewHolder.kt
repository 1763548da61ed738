package base

typealias IconViewHolder = app.purchase.ItemViewHolder
