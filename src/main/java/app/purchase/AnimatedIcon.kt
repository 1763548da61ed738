package app.purchase

import android.content.Context
import android.graphics.drawable.AnimatedVectorDrawable

/** The animated icons of the widget menu's setting rows. */
object AnimatedIcon {
    /** Drawable [res] when it animates (an animated vector), else null: the row then shows no icon. */
    fun create(context: Context, res: Int): AnimatedVectorDrawable? = context.getDrawable(res) as? AnimatedVectorDrawable
}
