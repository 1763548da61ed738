/*
 * Gives a ConstraintLayout a background whose two top corners are rounded and whose fill is the
 * theme's colorSurface. The drawable is built once in init, and its elevation follows the view's
 * so that the elevation overlay tints it to match.
 */
package dralalio.launcher.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dralalio.launcher.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import extensions.withTheme

public class BackgroundRoundedTopView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is nullable because the superclass constructor can call setElevation before this
     * initializer runs. The safe calls skip the drawable in that case.
     */
    private val backgroundDrawable: MaterialShapeDrawable? = MaterialShapeDrawable.createWithElevationOverlay(context)

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        backgroundDrawable?.elevation = elevation
    }

    init {
        val cornerLargeRadius = resources.getDimension(R.dimen.corner_radius)
        // only the two top corners are rounded
        val shapeAppearanceModel = ShapeAppearanceModel.Builder().apply {
            setTopLeftCorner(CornerFamily.ROUNDED, cornerLargeRadius)
            setTopRightCorner(CornerFamily.ROUNDED, cornerLargeRadius)
        }
        context.withTheme(intArrayOf(dralalio.launcher.R.attr.colorSurface)) {
            backgroundDrawable?.fillColor = ColorStateList.valueOf(it.getColor(0, 0))
        }
        backgroundDrawable?.shapeAppearanceModel = shapeAppearanceModel.build()

        // This is assigned last so the view receives the drawable with its fill and shape already
        // set.
        background = backgroundDrawable
    }
}
