package app.purchase

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

/** Draws [drawable] centred at [scale] of its bounds. */
open class ScaledDrawable(drawable: Drawable, scale: Float) : InsetDrawable(drawable, (1f - scale) / 2f)
