package app.purchase

import android.content.res.ColorStateList
import androidx.core.graphics.ColorUtils

/** The colours derived from one accent [color]: [colorStateList] is its light tone, used behind content drawn in the accent. */
class ColorSpec(val color: Int) {
    val colorStateList: ColorStateList = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
        intArrayOf(
            ColorUtils.setAlphaComponent(color, PRESSED_ALPHA),
            ColorUtils.setAlphaComponent(color, TONE_ALPHA)
        )
    )

    private companion object {
        const val TONE_ALPHA = 0x33
        const val PRESSED_ALPHA = 0x52
    }
}
