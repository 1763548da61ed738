package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableTintUtils {

    /** Tints [drawable] with [color]. */
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable, color)
    }

    /** The dimension resource [id] in whole pixels. */
    /** Whether [context]'s theme sets the boolean attribute [attr] (false when the theme has no such attribute). */
    fun isDarkTheme(context: Context, attr: Int): Boolean {
        val value = android.util.TypedValue()
        return context.theme.resolveAttribute(attr, value, true) &&
            value.type == android.util.TypedValue.TYPE_INT_BOOLEAN && value.data != 0
    }

    fun dimensionPx(context: Context, id: Int): Int = context.resources.getDimensionPixelSize(id)
}
