/*
 * Lays out children on a sheet-shaped background drawable with rounded corners sized by
 * corner_radius and stroke and fill colours taken from the theme. Elevation changes are passed to
 * the drawable so its shadow follows the view. When SheetShapeDrawable.create returns null, every
 * drawable call is skipped through safe calls.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dralalio.launcher.R
import common.ShapeAppearanceFactory
import common.SheetShapeDrawable
import common.getDimension
import common.withStyledAttributes

class SheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {
    private val customShapeDrawable: SheetShapeDrawable? = SheetShapeDrawable.create(context)
    /**
     * Keeps the drawable's shadow elevation in step with the view's own elevation.
     */
    override fun setElevation(value: Float) {
        super.setElevation(value)
        customShapeDrawable?.setShapeElevation(value)
    }

    init {
        val cornerRadius = resources.getDimension(R.dimen.corner_radius)
        val shapeModelBuilder = ShapeAppearanceFactory.Builder()
        // Top and bottom corners both get the same corner_radius.
        shapeModelBuilder.setTopCornerSize(0, cornerRadius)
        shapeModelBuilder.setBottomCornerSize(0, cornerRadius)
        // Attributes are read by index in array order: 0 is colorControlNormal, used for the
        // stroke, and 1 is colorControlHighlight, used for the fill; either falls back to
        // transparent when unresolved.
        context.withStyledAttributes(intArrayOf(R.attr.colorControlNormal, R.attr.colorControlHighlight)) {
            customShapeDrawable?.setStroke(context.getDimension(R.dimen.big_border_width), getColor(0, Color.TRANSPARENT))
            customShapeDrawable?.setFillColor(ColorStateList.valueOf(getColor(1, Color.TRANSPARENT)))
            this@SheetView.setBackgroundColor(Color.RED)
        }
        // The model is built only after both corner sizes are set, so it carries them.
        customShapeDrawable?.setShapeAppearanceModel(shapeModelBuilder.build())
        setBackground(customShapeDrawable)
    }
}
