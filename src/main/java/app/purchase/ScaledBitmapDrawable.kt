package app.purchase

import android.graphics.Bitmap

/** Draws [bitmap] centred at [scale] of the bounds. */
class ScaledBitmapDrawable(bitmap: Bitmap, scale: Float) : ScaledDrawable(BitmapIcon(bitmap), scale)
