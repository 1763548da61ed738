package common

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

object DotsColorHelper {

    /** The color of a dot: the item's [color] seen through the translucent [overlay] of the dots pack. */
    @ColorInt
    fun resolveColor(@ColorInt overlay: Int, @ColorInt color: Int): Int = ColorUtils.compositeColors(overlay, color)
}
