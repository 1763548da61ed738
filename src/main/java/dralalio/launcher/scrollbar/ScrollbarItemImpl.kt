package dralalio.launcher.scrollbar

/**
 * A letter section of the fast scrollbar, made from an item's (normalized) label or sort name:
 * its first letter in upper case, or "#" when the name does not start with a letter.
 */
class ScrollbarItemImpl(name: String) : NotificationItem(SectionKind.ALPHABETIC) {

    val label: String = labelOf(name)

    override val id: Long = (SectionKind.ALPHABETIC.ordinal.toLong() shl 32) or label.codePointAt(0).toLong()

    override val title: CharSequence
        get() = label

    override fun equals(other: Any?): Boolean = this === other || (other is ScrollbarItemImpl && label == other.label)

    override fun hashCode(): Int = id.hashCode()

    companion object {
        private const val OTHER = "#"

        private fun labelOf(name: String): String {
            val trimmed = name.trimStart()
            if (trimmed.isEmpty()) return OTHER
            val first = trimmed.codePointAt(0)
            if (!Character.isLetter(first)) return OTHER
            return String(Character.toChars(first)).uppercase()
        }
    }
}
