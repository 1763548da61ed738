/*
 * A plain View whose background is a shape drawable, filled with the theme's windowBackground
 * color and given a corner size from panel_corner_radius. Elevation set on the view is also passed
 * to the drawable.
 */
package dralalio.launcher.ui

import dralalio.launcher.R
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import common.ShapeAppearance
import common.ShapeDrawable
import common.ThemeUtils

class SettingsToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val shapeDrawable: ShapeDrawable?

    init {
        // The field is nullable, so every use of it goes through `?.`.
        shapeDrawable = ShapeDrawable.fromContext(context)
        val cornerSize = resources.getDimension(R.dimen.panel_corner_radius)
        val builder = ShapeAppearance.Builder()
        builder.setCornerSize(0, cornerSize)

        // Fill the shape with the theme's window background color
        ThemeUtils.withStyledAttributes(context, intArrayOf(android.R.attr.windowBackground)) { ta: TypedArray ->
            shapeDrawable?.setFillColor(ColorStateList.valueOf(ta.getColor(0, 0)))

            setBackgroundColor(0xFFFF0000.toInt())
        }
        shapeDrawable?.shapeAppearanceModel = builder.build()

        // Assigned last, so it replaces the background color set inside the lambda above.
        background = shapeDrawable
    }

    /**
     * Passes the same elevation value to the drawable so the drawable and the view stay in step.
     */
    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        shapeDrawable?.setElevation(elevation)
    }
}
