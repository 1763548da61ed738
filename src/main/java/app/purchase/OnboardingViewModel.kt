/*
 * Drives a non-dismissible first-start sheet over the home screen. Construction empties and locks
 * the home and, unless restored, hands itself to a FirstStartTask; onItemsLoaded then fills the
 * adapter and saves state, and finish unlocks the home, writing start preferences only for a fresh
 * or unrecorded start.
 */
package app.purchase

import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.BootManager
import dralalio.launcher.core.FirstStartTask
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.core.SystemStateStore
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.SelectionViewHolder

class OnboardingViewModel(
  private val host: LauncherHost,
  private val restored: Boolean
) : SelectionViewHolder() {

  /**
   * Set only by skipOnboarding and read through isCompleted.
   */
  private var completed = false

  val loading = MutableLiveData(restored)

  init {
    host.homeController.switchScreen(EmptyScreen(host), true)
    host.homeController.setLocked(true)
    startPermissionCheck()
    host.listeners().add(this)
  }

  private fun startPermissionCheck() {
    // A restored model starts no task and only marks loading, which already started as true.
    if (restored) {
      loading.value = true
    } else {
      FirstStartTask(host, this)
    }
  }

  fun onItemsLoaded(list: List<ScreenItem>, store: SystemStateStore) {
    val homeAdapter = host.itemModel
    homeAdapter.onItemsChanged(CollectionUtils.newList(), list, CollectionUtils.newList())
    loading.value = true
    host.homeController.setDragEnabled(true)
    host.homeController.notifyScreenItems()
    // State is saved after the adapter and screen are updated.
    store.saveState()
  }

  override fun startImageLoad(cb: DialogHost): FirstStartDialog {
    return FirstStartDialog(cb, this)
  }

  fun finish() {
    // a sheet shown again over a first start that is not stored yet (the home activity was recreated) ends it too
    if (!restored || BootManager.getBootState(host.preferences) == 0) {
      val pages = host.homeController
      val homeAdapter = pages.getAdapter()
      pages.notifyRangeChanged(0, homeAdapter.itemCount)
      val prefs = host.preferences.edit()
      // These values are written only inside this guard, in one apply.
      prefs.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 430)
      prefs.putInt("dralalio.launcher.key.BOOT_STATE", 1)
      prefs.apply()
    }
    val homeController = host.homeController
    homeController.setLocked(false)
    homeController.forceShowFab()
  }

  fun skipOnboarding() {
    completed = true
    host.homeController.refresh()
    (host.activity as? dralalio.launcher.ui.ImmersiveLauncherActivity)?.refreshBars()
  }

  val isCompleted: Boolean
    get() = completed

  /**
   * Both false, so the sheet cannot be dismissed or cancelled.
   */
  override fun isDismissible(): Boolean {
    return false
  }

  override fun isCancelable(): Boolean {
    return false
  }
}
