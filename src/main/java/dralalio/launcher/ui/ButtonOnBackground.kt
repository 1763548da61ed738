/*
 * A default button with a surface-coloured fill and a primary-coloured ripple, applied after the
 * parent's init.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import extensions.withTheme

public class ButtonOnBackground @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ButtonDefaultBackground(context, attrs, defStyleAttr) {

    init {
        // Index 0 is colorSurface and index 1 is colorPrimary, and 0 is the fallback colour.
        context.withTheme(intArrayOf(dralalio.launcher.R.attr.colorSurface, dralalio.launcher.R.attr.colorPrimary)) {
            setBackgroundColor(it.getColor(0, 0))
            rippleColor = ColorStateList.valueOf(it.getColor(1, 0))
        }
    }
}
