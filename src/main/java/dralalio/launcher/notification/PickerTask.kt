/*
 * Wraps a launcher page as a list row whose details and subtitle are bound by a
 * NotificationController. The page's title and item feed the base row. The row keeps its own copy
 * of the position, and setPosition writes to both the page and that copy, so getPosition matches
 * the page. Checkbox clicks save their checked state in the launcher's toggle store under the
 * row's title. Other clicks go to the base class, and so do payloads, except payload 16 while the
 * controller is enabled.
 */
package dralalio.launcher.notification

import dralalio.launcher.R
import android.view.View
import dralalio.launcher.core.LauncherHost
import common.BaseItem
import app.purchase.BaseLauncherPage
import app.purchase.HomeAdapter.BaseViewHolder
import app.purchase.HomeAdapter.DetailedToggleViewHolder
import common.ItemType
import common.ToggleRow

class PickerTask : BaseItem {
  val controller: NotificationController
  private val page: BaseLauncherPage
  private var itemPosition: Int

  constructor(host: LauncherHost, page: BaseLauncherPage, controller: NotificationController, kind: ItemType, slot: Int) : super(host, 4, kind, slot, page.title, page.item) {
    this.page = page
    this.itemPosition = page.getPosition()
    this.controller = controller

    // A page that is already a PickerTask is rejected with a RuntimeException, so rows never wrap
    // other rows.
    if (page is PickerTask) {
      throw RuntimeException();
    }

    // Adds the lowest flag bit to whatever flags the base constructor set.
    flags = flags or 1
  }

  constructor(host: LauncherHost, page: BaseLauncherPage, controller: NotificationController) : this(host, page, controller, ItemType.NONE, 0) {}

  /**
   * Throws ClassCastException when item is not a BaseLauncherPage; kind and slot are copied from
   * item.
   */
  constructor(host: LauncherHost, item: BaseItem, controller: NotificationController) : this(host, item as BaseLauncherPage, controller, item.kind, item.slot) {}

  override fun onClick(viewHolder: BaseViewHolder, view: View) {
    if (view.id != R.id.checkbox) {
      super.onClick(viewHolder, view)
    } else {
      viewHolder as ToggleRow
      launcher.toggleStore.update(title, viewHolder.isChecked)
    }
  }

  override fun onPayloadChanged(position: Int, payload: Int) {
    if (payload == 16) {
      if (!controller.isEnabled(launcher, false)) {
        super.onPayloadChanged(position, payload)
      }
    } else {
      super.onPayloadChanged(position, payload)
    }
  }

  fun selectConversation(viewHolder: BaseViewHolder) {
    viewHolder as DetailedToggleViewHolder
    controller.bindSubtitle(viewHolder)
  }

  override fun getPosition(): Int {
    return itemPosition
  }

  override fun bindViewHolder(viewHolder: BaseViewHolder) {
    // Only DetailedToggleViewHolder is accepted, because the controller binds its details into
    // that holder type.
    if (viewHolder !is DetailedToggleViewHolder) {
      throw IllegalArgumentException("Failed requirement.".toString())
    }
    super.bindViewHolder(viewHolder)
    controller.bindDetails(item, viewHolder)
  }

  override fun setPosition(position: Int) {
    page.setPosition(position)
    itemPosition = position
  }

  fun getSkuList(): BaseLauncherPage {
    return page
  }
}
