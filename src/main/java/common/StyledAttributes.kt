package common

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/** The color that the context's theme gives to the attribute [attr] (a color or a color resource). */
@ColorInt
fun Context.resolveColorAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) {
        throw IllegalArgumentException("Attribute $attr is not set in the theme")
    }
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

/** The boolean that the context's theme gives to the attribute [attr]. */
fun Context.resolveBooleanAttr(@AttrRes attr: Int): Boolean {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) {
        throw IllegalArgumentException("Attribute $attr is not set in the theme")
    }
    return value.data != 0
}
