package common

import dralalio.launcher.R

/**
 * The attribute arrays that custom views read from their layout XML (res/values/menu.xml declares them).
 * The index of each attribute in its array is the index the view reads it at.
 */
object Styleables {

    /** dralalio.launcher.ui.ElasticDragDismissFrameLayout: 0 dismiss distance, 1 dismiss ratio, 2 drag scale, 3 elasticity. */
    @JvmField
    val ElasticDragDismissFrameLayout: IntArray =
        intArrayOf(R.attr.dismissDistance, R.attr.dismissRatio, R.attr.dragScale, R.attr.elasticity)

    /** dralalio.launcher.ui.MaxLayout: 0 max height, 1 max width. */
    @JvmField
    val MaxLayout: IntArray = intArrayOf(R.attr.maxHeight, R.attr.maxWidth)
}
