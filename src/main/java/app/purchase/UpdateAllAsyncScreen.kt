/*
 * Base screen that reloads its list in a coroutine on the screen's scope, cancelling any earlier
 * update before it starts a new one. Resuming starts a reload when shouldUpdate holds, pausing
 * cancels it when it does not, and isLoading reports whether the job is still active.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class UpdateAllAsyncScreen(
  launcher: LauncherHost,
  screenType: ScreenType,
  args: Array<Int> = emptyArray(),
  callback: ScreenCallback = launcher.homeController.getCurrentScreen()
) : BaseScreen(launcher,screenType,args,callback) {

  private var updateJob: Job? = null

  override val isLoading: Boolean
    get() = updateJob?.isActive == true

  override fun onPause() {
    super.onPause()
    if (!shouldUpdate()) {
      cancelUpdate()
    }
  }

  override fun onResume() {
    super.onResume()
    if (shouldUpdate()) {
      updateHsiListAndScrollbar()
    }
  }

  final override fun updateHsiListAndScrollbar(): Boolean {
    // Cancels any previous update so the newer one replaces it.
    updateJob?.cancel()
    updateJob = scope.launch {
      updateHsiList()
      // skip the follow-up work when this job was cancelled during the update
      if (!isActive) return@launch
      onUpdateFinished()
      updateJob = null
    }
    // Returns false before the launched update completes.
    return false
  }

  protected fun cancelUpdate() {
    updateJob?.cancel()
    updateJob = null
  }

  protected abstract suspend fun updateHsiList()
}
