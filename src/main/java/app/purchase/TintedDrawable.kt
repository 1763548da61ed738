package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** Wraps a (tinted) drawable so that it can take the theme of the context it is shown in. */
class TintedDrawable(drawable: Drawable) : DrawableWrapper(drawable) {

    /** Resolves the drawable's theme attributes against [context]'s theme. */
    fun applyTheme(context: Context) {
        if (canApplyTheme()) {
            applyTheme(context.theme)
        }
    }
}
