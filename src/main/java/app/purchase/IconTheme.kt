package app.purchase

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import dralalio.launcher.R

/** The look of actionable parts of home rows (e.g. a link card's action): the accent colour of the current theme. */
class IconTheme(private val context: Context) {

    private val accentColor: Int
        get() {
            val value = TypedValue()
            context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)
            return value.data
        }

    /** The badge the widget picker draws on the icons of apps that offer widgets. */
    val widgetBadge: Drawable?
        get() = context.getDrawable(R.drawable.ic_widget)

    /** Tints the background of [view] with the accent colour. */
    fun applyBackground(view: View) {
        view.backgroundTintList = ColorStateList.valueOf(accentColor)
    }

    /** Tints the image of [view] (an ImageView) with the accent colour. */
    fun applyTint(view: View) {
        (view as? ImageView)?.imageTintList = ColorStateList.valueOf(accentColor)
    }
}
