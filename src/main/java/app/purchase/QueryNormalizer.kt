package app.purchase

import java.text.Normalizer
import java.util.Locale

import dralalio.launcher.core.LauncherHost

/**
 * Brings labels and search queries to one form so that they match: accents and other combining marks
 * removed, lower case in the user's locale, runs of white space made one space, trimmed.
 */
class QueryNormalizer(private val host: LauncherHost) {
    private val marks = Regex("\\p{Mn}+")
    private val spaces = Regex("\\s+")

    private val locale: Locale
        get() = host.context.resources.configuration.locales[0] ?: Locale.getDefault()

    fun normalize(text: CharSequence): String {
        val decomposed = Normalizer.normalize(text, Normalizer.Form.NFKD)
        return decomposed.replace(marks, "")
            .lowercase(locale)
            .replace(spaces, " ")
            .trim()
    }
}
