package common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * A [BitmapDrawable] whose intrinsic size is the size of its bitmap in pixels, whatever the screen density, so that
 * the system draws a user badge on an icon bitmap at the bitmap's own scale.
 */
class BitmapDrawableWrapper(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {

    override fun getIntrinsicWidth(): Int = bitmap.width

    override fun getIntrinsicHeight(): Int = bitmap.height
}
