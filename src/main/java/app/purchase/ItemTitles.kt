package app.purchase

/**
 * Titles of items as list rows show them.
 */
object ItemTitles {
    fun titleOf(item: ScreenItem): CharSequence = item.charSequenceTitle
}
