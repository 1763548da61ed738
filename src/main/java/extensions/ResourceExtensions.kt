package extensions

import android.content.Context

/** The dimension resource [dimenRes] in whole pixels (as view sizes and paddings take it). */
fun Context.resolveDimension(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)
