package app.purchase

import android.graphics.Point
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.SelectionViewHolder

/**
 * The details sheet of [item] ([ItemDetailsDialog]), opened by a long press on it on the [screenType] screen; the
 * sheet sits at the bottom of a window of [screenSize].
 */
class ItemDetailsModel(
    val launcher: LauncherHost,
    val item: ScreenItem,
    private val screenType: ScreenType,
    val screenSize: Point
) : SelectionViewHolder(), ItemController {

    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> = ItemDetailsDialog(host, this)

    override fun getItemInfo(): ScreenItem = item

    override fun getScreenType(): ScreenType = screenType
}
