package dralalio.launcher.util

import java.util.Locale

/** Turns file and resource names ("my_font-bold", "ic_google_maps") into readable labels. */
object TextFormatter {

    private val separators = Regex("[_\\-\\s]+")

    /**
     * Replaces underscores, dashes and runs of whitespace with single spaces. With [capitalizeWords]
     * every word starts with a capital letter, otherwise only the first one.
     */
    fun format(text: CharSequence, capitalizeWords: Boolean): CharSequence {
        val words = text.toString().trim().split(separators).filter { it.isNotEmpty() }
        return words.mapIndexed { index, word ->
            if (capitalizeWords || index == 0) {
                word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            } else {
                word
            }
        }.joinToString(" ")
    }
}
