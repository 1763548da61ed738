package common

import android.app.WallpaperColors
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * The colors of the current wallpaper as the home screen uses them: its two main colors, and the colors of text and
 * hints drawn over it.
 */
class Wallpaper(
    @ColorInt val primaryColor: Int,
    @ColorInt val secondaryColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val hintColor: Int
) {

    @ColorInt
    fun primary(): Int = primaryColor

    @ColorInt
    fun secondary(): Int = secondaryColor

    override fun equals(other: Any?): Boolean {
        return other is Wallpaper && other.primaryColor == primaryColor && other.secondaryColor == secondaryColor &&
            other.textColor == textColor && other.hintColor == hintColor
    }

    override fun hashCode(): Int {
        var result = primaryColor
        result = 31 * result + secondaryColor
        result = 31 * result + textColor
        result = 31 * result + hintColor
        return result
    }

    companion object {
        private const val HINT_ALPHA = 0x8a

        /** The colors of [colors] (null when the system gives none), with dark text when [darkText]. */
        fun fromColors(colors: WallpaperColors?, darkText: Boolean): Wallpaper {
            val text = if (darkText) Color.BLACK else Color.WHITE
            val primary = colors?.primaryColor?.toArgb() ?: Color.BLACK
            // without a second colour, one between the first and the text's, so that what is drawn in it over the
            // first (the FAB's icon, the scrollbar's letter) shows
            val secondary = colors?.secondaryColor?.toArgb() ?: ColorUtils.blendARGB(primary, text, 0.5f)
            return Wallpaper(primary, secondary, text, ColorUtils.setAlphaComponent(text, HINT_ALPHA))
        }
    }
}
