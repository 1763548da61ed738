package app.purchase

/**
 * What the search bar above the home list shows for the current screen: its [text], and whether the user can edit it.
 * The bar hides once the list is scrolled so far that the first visible row is at or after [scrollThreshold]
 * (null: it never hides).
 */
class HeaderState(
    val text: CharSequence,
    val editable: Boolean = false,
    val scrollThreshold: Int? = null,
    /** The lines the bar shows at most (null: as many as the text needs). */
    val maxLines: Int? = null
)
