package app.purchase

/**
 * What the search bar above the home list shows for the current screen: its [text], and whether the user can edit it.
 */
class HeaderState(val text: CharSequence, val editable: Boolean = false)
