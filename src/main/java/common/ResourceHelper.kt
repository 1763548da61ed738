package common

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Colors and drawables of the app's resources, themed by the given context. */
object ResourceHelper {

    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun color(context: Context, @ColorRes id: Int): Int = getColor(context, id)

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable =
        requireNotNull(ContextCompat.getDrawable(context, id)) { "No drawable for resource $id" }

    fun drawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}

fun getColor(context: Context, @ColorRes id: Int): Int = ResourceHelper.getColor(context, id)

fun getDrawable(context: Context, @DrawableRes id: Int): Drawable = ResourceHelper.getDrawable(context, id)

/** The drawable [id] of the app's resources, themed by this context. */
fun Context.resolveDrawable(@DrawableRes id: Int): Drawable = ResourceHelper.getDrawable(this, id)
