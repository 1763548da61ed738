package app.purchase

import java.text.Normalizer
import java.util.Locale

import dralalio.launcher.core.LauncherHost

/**
 * Brings labels and search queries to one form so that they match: letters of other scripts (Cyrillic, Greek, CJK)
 * in Latin ones ([TextTransliterator]), accents and other combining marks removed, lower case in the user's locale,
 * runs of white space made one space, trimmed.
 */
class QueryNormalizer(private val host: LauncherHost) {
    private val marks = Regex("\\p{Mn}+")
    private val spaces = Regex("\\s+")

    /** The user's locale, read at creation and again on [refresh]. */
    @Volatile
    private var locale: Locale = readLocale()

    private fun readLocale(): Locale = host.context.resources.configuration.locales[0] ?: Locale.getDefault()

    /** Re-reads what normalizing depends on (the user's locale); called at every normal boot. */
    fun refresh() {
        locale = readLocale()
    }

    fun normalize(text: CharSequence): String = normalize(text, true)

    /** [text] in normalized form; [transliterate] false keeps other scripts' letters (icon names are not transliterated). */
    fun normalize(text: CharSequence, transliterate: Boolean): String {
        val latin = if (transliterate && text.any { it.code > 0x7f }) toLatin?.let { synchronized(it) { it.transliterate(text.toString()) } } ?: text else text
        val decomposed = Normalizer.normalize(latin, Normalizer.Form.NFKD)
        return decomposed.replace(marks, "")
            .lowercase(locale)
            .replace(spaces, " ")
            .trim()
    }

    /** A label in normalized form, for sorting and sectioning (ShortcutAppHeader). */
    fun format(text: CharSequence): String = normalize(text)

    companion object {
        /** Any script to Latin letters, then to ASCII (made once: ICU builds it slowly). */
        private val toLatin by lazy { TextTransliterator.create("Any-Latin; Latin-ASCII") }
    }
}
