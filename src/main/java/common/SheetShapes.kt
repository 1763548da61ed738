package common

import android.content.Context
import android.content.res.TypedArray
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

/** The rounded, stroked background of a sheet (SheetView): material's shape drawable. */
class SheetShapeDrawable private constructor(context: Context) : MaterialShapeDrawable() {
    init {
        initializeElevationOverlay(context)
    }

    /** The elevation the drawable's shadow and overlay follow. */
    fun setShapeElevation(elevation: Float) {
        setElevation(elevation)
    }

    companion object {
        fun create(context: Context): SheetShapeDrawable = SheetShapeDrawable(context)
    }
}

/** Shapes of sheets: material's [ShapeAppearanceModel]. */
object ShapeAppearanceFactory {
    /** Builds a shape by corner pairs. */
    class Builder {
        private val builder = ShapeAppearanceModel.builder()

        /** Both top corners: [family] (CornerFamily) and [size] in pixels. */
        fun setTopCornerSize(family: Int, size: Float) {
            builder.setTopLeftCorner(family, size).setTopRightCorner(family, size)
        }

        /** Both bottom corners: [family] (CornerFamily) and [size] in pixels. */
        fun setBottomCornerSize(family: Int, size: Float) {
            builder.setBottomLeftCorner(family, size).setBottomRightCorner(family, size)
        }

        fun build(): ShapeAppearanceModel = builder.build()
    }
}

/** Runs [block] on this context's theme values of [attrs], then recycles them. */
fun Context.withStyledAttributes(attrs: IntArray, block: TypedArray.() -> Unit) {
    val values = obtainStyledAttributes(attrs)
    try {
        values.block()
    } finally {
        values.recycle()
    }
}
