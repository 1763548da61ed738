package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/** Loads drawables of the launcher's resources. */
object DrawableUtil {
    /** The drawable [id] in the theme of [context] (vector drawables included). */
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(context, id)
}
