/*
 * Gives text transliteration one interface over ICU's Transliterator. create builds an instance
 * from a transliterator ID, either calling ICU directly or, when FeatureFlags.useIcuDirectly is
 * false, resolving getInstance and transliterate by reflection once and reusing the Method.
 * Failures never propagate, because they are logged and turned into null, both at creation and on
 * each reflective call.
 */
package app.purchase

import android.icu.text.Transliterator
import dralalio.launcher.util.FeatureFlags
import java.lang.reflect.Method

interface TextTransliterator {
    fun transliterate(text: String?): String?

    companion object {
        fun create(s: String): TextTransliterator? {
            try {
                if (FeatureFlags.useIcuDirectly) {
                    return IcuTransliterator(Transliterator.getInstance(s))
                } else {
                    // Look up the ICU transliterator reflectively
                    val transliteratorClass = Class.forName("android.icu.text.Transliterator")
                    val getInstanceMethod = transliteratorClass.getMethod("getInstance", String::class.java)
                    val transliterateMethod = transliteratorClass.getMethod("transliterate", String::class.java)
                    // getInstance is static, so it is invoked with a null receiver and the
                    // transliterator ID as its only argument.
                    val trans = if (getInstanceMethod != null && transliterateMethod != null) getInstanceMethod.invoke(null, s) else null
                    return trans?.let { ReflectiveTransliterator(it, transliterateMethod) }
                }
            } catch (e: Throwable) {
                // Catching Throwable also covers linkage and reflection errors, and an ID rejected
                // by getInstance ends here too.
                logError(e)
                return null
            }
        }

        private class ReflectiveTransliterator(private val target: Any, private val transliterateMethod: Method) : TextTransliterator {
            override fun transliterate(text: String?): String? {
                try {
                    // Callers get null both for a null result and for a failed invocation, and
                    // cannot tell the two apart.
                    return transliterateMethod.invoke(target, text) as String?
                } catch (e: Throwable) {
                    logError(e)
                    return null
                }
            }
        }

        private class IcuTransliterator(private val transliterator: Transliterator) : TextTransliterator {
            override fun transliterate(text: String?): String? {
                return transliterator.transliterate(text)
            }
        }
    }
}
