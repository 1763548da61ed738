package lib

import android.content.Context
import android.util.TypedValue

object ResourceResolver {

    /** Value of the boolean theme attribute [attr]; false when the theme doesn't set it. */
    fun resolveBoolean(context: Context, attr: Int): Boolean {
        val value = TypedValue()
        return context.theme.resolveAttribute(attr, value, true) &&
                value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0
    }

    /** The dimension resource [dimenRes] in pixels. */
    fun resolveDimension(context: Context, dimenRes: Int): Float =
        context.resources.getDimension(dimenRes)
}
