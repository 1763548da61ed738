package common

import app.purchase.BaseLauncherPage
import app.purchase.ScreenItem
import dralalio.launcher.core.LauncherHost

/**
 * A home row for one [item] that other parts may wrap with more content (notification.PickerTask adds the app's
 * notifications). [kind] and [slot] say where the row stands; a wrapper copies them. [flags] are the bits the
 * adapter reads through [flags()][app.purchase.ScrollItemListener.flags].
 */
abstract class BaseItem(
    host: LauncherHost,
    viewType: Int,
    val kind: ItemType,
    val slot: Int,
    title: CharSequence,
    item: ScreenItem
) : BaseLauncherPage(host, viewType, item, title) {

    var flags: Int = 0

    override fun flags(): Int = flags

    /**
     * A change ([payload], the flags of [dralalio.launcher.notification.ItemUpdater.update]) reached the row at
     * [position]; rows rebind unless they know the change leaves them as they are.
     */
    open fun onPayloadChanged(position: Int, payload: Int) {
        launcher.homeController.getAdapter().notifyItemChanged(position)
    }
}

/** A home row that can be wrapped (see [BaseItem]); the wrapper then keeps its kind and slot. */
typealias PickerItemBase = BaseItem
