package dralalio.launcher.ui

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.Gravity
import kotlin.math.pow

/** Backgrounds for the areas behind the system bars: a scrim that fades out away from the bar. */
object BarBackgrounds {

    /**
     * A gradient of [color] that is fully [color] at the [gravity] edge (TOP, BOTTOM, LEFT or RIGHT) and fades
     * to transparent at the opposite edge, along a cubic curve sampled at [stops] points.
     */
    fun create(color: Int, stops: Int, gravity: Int): Drawable {
        val count = stops.coerceAtLeast(2)
        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val colors = IntArray(count) { i ->
            val opacity = (i / (count - 1f)).pow(3).coerceIn(0f, 1f)
            Color.argb((alpha * opacity).toInt(), red, green, blue)
        }

        val (x0, x1) = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.LEFT -> 1f to 0f
            Gravity.RIGHT -> 0f to 1f
            else -> 0f to 0f
        }
        val (y0, y1) = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> 1f to 0f
            Gravity.BOTTOM -> 0f to 1f
            else -> 0f to 0f
        }

        return PaintDrawable().apply {
            shape = RectShape()
            shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader =
                    LinearGradient(width * x0, height * y0, width * x1, height * y1, colors, null, Shader.TileMode.CLAMP)
            }
        }
    }
}
