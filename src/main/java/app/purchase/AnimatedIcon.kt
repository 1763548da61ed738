package app.purchase

import android.content.Context
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/** Animated vector icons (a dialog's setting row). */
object AnimatedIcon {
    /** The animated vector drawable [resId]; null when it is not one. */
    fun create(context: Context, resId: Int): AnimatedVectorDrawableCompat? = AnimatedVectorDrawableCompat.create(context, resId)
}
