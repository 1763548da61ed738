package common

import android.content.Context
import android.content.res.TypedArray
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import extensions.withTheme

/** A Material shape background whose elevation overlay follows the theme (SettingsToolbar). */
class ShapeDrawable : MaterialShapeDrawable() {
    companion object {
        /** A shape drawable with the elevation overlay of [context]'s theme. */
        fun fromContext(context: Context): ShapeDrawable = ShapeDrawable().apply { initializeElevationOverlay(context) }
    }
}

/** Builds the corner shapes of a [ShapeDrawable]. */
object ShapeAppearance {
    class Builder {
        private val builder = ShapeAppearanceModel.builder()

        /** All four corners get [cornerFamily] (CornerFamily.ROUNDED or CUT) of [size] pixels. */
        fun setCornerSize(cornerFamily: Int, size: Float): Builder = apply { builder.setAllCorners(cornerFamily, size) }

        fun build(): ShapeAppearanceModel = builder.build()
    }
}

/** Theme lookups of the views. */
object ThemeUtils {
    /** Resolves the theme attributes [attrs] of [context] and hands them to [block]. */
    fun withStyledAttributes(context: Context, attrs: IntArray, block: (TypedArray) -> Unit) = context.withTheme(attrs, block)
}
