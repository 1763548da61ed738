/*
 * Abstract base for titled items with an id, ordered only by their SectionKind.
 */
package dralalio.launcher.scrollbar

abstract class NotificationItem(val type: SectionKind): Comparable<NotificationItem> {
    companion object {
        val emptySection: NoneSection = NoneSection()
    }

    abstract val id: Long

    abstract val title: CharSequence

    /**
     * Returns the ordinal difference, so items of the same kind compare as equal.
     */
    override fun compareTo(other: NotificationItem): Int {
        return type.ordinal - other.type.ordinal
    }

    override fun toString(): String {
        return title.toString()
    }
}
