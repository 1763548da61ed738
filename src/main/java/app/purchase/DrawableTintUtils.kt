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
    fun dimensionPx(context: Context, id: Int): Int = context.resources.getDimensionPixelSize(id)
}
