package common

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/** Loads the fonts bundled in res/font. */
object FontResources {

    fun getFont(context: Context, @FontRes id: Int): Typeface {
        return ResourcesCompat.getFont(context, id) ?: Typeface.DEFAULT
    }
}
