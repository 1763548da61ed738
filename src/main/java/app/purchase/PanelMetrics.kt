package app.purchase

import android.content.res.Resources
import common.clamp
import kotlin.math.min

// Where the item panel of the home screen (NotificationReplyDialog) goes: the window metrics as the dialogs'
// layout (DialogManager.dialogLayout).

private const val PANEL_MARGIN_DP = 16f
private const val PANEL_MAX_HEIGHT_DP = 480f

private fun DensityUtil.panelMargin(): Int = (PANEL_MARGIN_DP * density()).toInt()

private fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

/** Most height the panel may take: the screen less the system bars and a margin above and below, at most 480dp. */
fun DensityUtil.getMaxHeight(): Int {
    val usable = screenHeight() - statusBarHeight() - navigationBarHeight() - 2 * panelMargin()
    return min(usable, (PANEL_MAX_HEIGHT_DP * density()).toInt())
}

/**
 * Top of a panel [height] high opened at [y] (both in the panel's parent): at [y], moved up as far as it must to
 * stay above the navigation bar, but never under the status bar.
 */
fun DensityUtil.computePanelY(y: Int, height: Int): Int {
    val top = statusBarHeight() + panelMargin()
    val bottom = screenHeight() - navigationBarHeight() - panelMargin()
    return y.clamp(top, bottom - height)
}
