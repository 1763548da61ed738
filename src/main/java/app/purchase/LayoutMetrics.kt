package app.purchase

import android.content.Context

/** Sizes of the sheets shown over home: how tall they may be and where they sit (at the bottom of the window). */
class LayoutMetrics(private val context: Context) {
    /** At most four fifths of the screen's height. */
    fun getMaxDialogHeight(): Int = context.resources.displayMetrics.heightPixels * 4 / 5

    /** The top of a sheet of [height] at the bottom of a window [windowHeight] high. */
    fun calcY(windowHeight: Int, height: Int): Int = maxOf(0, windowHeight - height)
}
