package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable

/** The icons of the widget menu's setting rows. */
object AnimatedIcon {
    /** Drawable [res]: an animated vector plays (ImageAnimationListener), any other drawable shows as it is. */
    fun create(context: Context, res: Int): Drawable? = context.getDrawable(res)
}
