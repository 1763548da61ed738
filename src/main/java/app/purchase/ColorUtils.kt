package app.purchase

import android.graphics.Color
import androidx.core.graphics.ColorUtils as CoreColorUtils

object ColorUtils {

    /** [color] with its alpha component set to [alpha] (0..255). */
    fun withAlpha(color: Int, alpha: Int): Int = CoreColorUtils.setAlphaComponent(color, alpha)

    /** [color] mixed with white: [amount] 0 keeps it, 1 gives white. */
    fun lighten(color: Int, amount: Double): Int = CoreColorUtils.blendARGB(color, Color.WHITE, amount.toFloat())

    /**
     * Moves the lightness of [color] until it has at least [minRatio] contrast with [other] (which must be
     * opaque). With [findForeground] [color] is the text/glyph colour over [other]; otherwise [color] is the
     * background under [other]. Returns [color] unchanged when the contrast is already enough.
     */
    fun blend(color: Int, other: Int, findForeground: Boolean, minRatio: Double): Int {
        var fg = if (findForeground) color else other
        var bg = if (findForeground) other else color
        if (CoreColorUtils.calculateContrast(fg, bg) >= minRatio) {
            return color
        }
        val lab = DoubleArray(3)
        CoreColorUtils.colorToLAB(color, lab)
        val a = lab[1]
        val b = lab[2]
        // Binary search on the lightness, towards black, for the lightest colour that has enough contrast
        var low = 0.0
        var high = lab[0]
        var i = 0
        while (i < 15 && high - low > 0.00001) {
            val l = (low + high) / 2
            if (findForeground) {
                fg = CoreColorUtils.LABToColor(l, a, b)
            } else {
                bg = CoreColorUtils.LABToColor(l, a, b)
            }
            if (CoreColorUtils.calculateContrast(fg, bg) > minRatio) {
                low = l
            } else {
                high = l
            }
            i++
        }
        return CoreColorUtils.LABToColor(low, a, b)
    }
}
