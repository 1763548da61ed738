package app.purchase

object LabelCleaner {
    private val invisible = Regex("[\\p{Cc}\\p{Cf}]")
    private val spaces = Regex("\\s+")

    /** [label] without control and format characters, its runs of white space made one space, trimmed. */
    fun clean(label: String): String = label.replace(invisible, "").replace(spaces, " ").trim()

    fun containsText(text: String, part: String): Boolean = text.contains(part)

    /** The initial of [name] for a letter icon: its first letter or digit, upper case; null if it has none. */
    fun singleCharOrNull(name: CharSequence): Char? {
        for (ch in name) {
            if (!Character.isSurrogate(ch) && Character.isLetterOrDigit(ch)) {
                return ch.uppercaseChar()
            }
        }
        return null
    }
}
