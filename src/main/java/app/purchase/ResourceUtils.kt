package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

object ResourceUtils {

    /** The colour resource [id], for [context]'s theme. */
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /** The drawable resource [id] (vector drawables included), for [context]'s theme. */
    fun getDrawable(context: Context, id: Int): Drawable =
        AppCompatResources.getDrawable(context, id) ?: throw IllegalArgumentException("No drawable for resource $id")
}
