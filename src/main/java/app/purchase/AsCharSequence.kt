/*
 * Passes a String through unchanged, typed as a CharSequence, as a function value.
 */
package app.purchase

private object AsCharSequence : (String) -> CharSequence {
    override fun invoke(s: String): CharSequence = s
}
