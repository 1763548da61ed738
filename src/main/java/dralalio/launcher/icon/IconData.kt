package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.sqrt

/**
 * A rendered icon as it is stored in the database: the PNG bytes of the bitmap and its dominant colour.
 */
class IconData(bitmap: Bitmap) {

    val bytes: ByteArray? = IconManager.bitmapToPng(bitmap)

    /**
     * The most prominent saturated colour of the icon, or 0 when the icon has none (grey, black or white icons).
     */
    val dominantColor: Int = findDominantColorByHue(bitmap)

    private companion object {
        const val SAMPLES = 20

        /**
         * Samples about [SAMPLES] pixels, picks the hue with the highest saturation × value score, then the
         * sampled colour of that hue with the highest score (as Launcher3's ColorExtractor does).
         */
        fun findDominantColorByHue(bitmap: Bitmap): Int {
            val width = bitmap.width
            val height = bitmap.height
            val stride = maxOf(1, sqrt((width * height / SAMPLES).toDouble()).toInt())
            val hsv = FloatArray(3)
            val hueScores = FloatArray(360)
            val sampled = ArrayList<Int>()
            var bestHue = -1
            var highScore = -1f

            for (y in 0 until height step stride) {
                for (x in 0 until width step stride) {
                    val argb = bitmap.getPixel(x, y)
                    if (Color.alpha(argb) < 0x80) continue
                    val rgb = argb or (0xff shl 24)
                    Color.colorToHSV(rgb, hsv)
                    // Greys and dark pixels say nothing about the icon's colour
                    if (hsv[1] <= 0.35f || hsv[2] <= 0.35f) continue
                    sampled.add(rgb)
                    val hue = hsv[0].toInt() % 360
                    hueScores[hue] += hsv[1] * hsv[2]
                    if (hueScores[hue] > highScore) {
                        highScore = hueScores[hue]
                        bestHue = hue
                    }
                }
            }

            val colorScores = HashMap<Int, Float>()
            var bestColor = 0
            highScore = -1f
            for (rgb in sampled) {
                Color.colorToHSV(rgb, hsv)
                if (hsv[0].toInt() % 360 != bestHue) continue
                val score = (colorScores[rgb] ?: 0f) + hsv[1] * hsv[2]
                colorScores[rgb] = score
                if (score > highScore) {
                    highScore = score
                    bestColor = rgb
                }
            }
            return bestColor
        }
    }
}
