package common

/** A home row holder with a switch (item_toggle's check box): its [isChecked][app.purchase.HomeAdapter.ToggleViewHolder] state. */
typealias ToggleRow = app.purchase.HomeAdapter.ToggleViewHolder
