package dralalio.launcher.widget

/** The view holder of a widget row in the home list (HomeAdapter view type 17): [PickerTask]. */
typealias WidgetItemViewHolder = PickerTask
