package extensions

import android.content.Context
import android.content.res.TypedArray

/** Resolves the theme attributes [attrs] of this context and hands them to [block] as one TypedArray (recycled after). */
fun Context.withTheme(attrs: IntArray, block: (TypedArray) -> Unit) {
    val a = obtainStyledAttributes(attrs)
    try {
        block(a)
    } finally {
        a.recycle()
    }
}
