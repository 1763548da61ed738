package app.purchase

/** The row layouts of an item's action list ([ItemListAdapter]), by ordinal. */
enum class ViewType {
    DVT_DEFAULT,
    DVT_DIVIDER,
    DVT_SECONDARY_TEXT,
    DVT_MORE,
    DVT_SWITCH,
}
