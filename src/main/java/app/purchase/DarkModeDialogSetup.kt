/*
 * Builds the theme dialog of background-mode radio buttons plus a separate use-black toggle, and
 * applies the OK result. The callback changes the use-black flag only when it differs from the
 * stored one, then stores the first non-toggle id as the dark background mode.
 */
package app.purchase

import android.app.Activity
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.FeatureFlags
import java.lang.ref.WeakReference

class DarkModeDialogSetup(
  private val manager: ThemingManager,
  private val currentMode: Int,
  private val activityRef: WeakReference<out Activity>,
) : (MultiChoiceDialog<Int>.Builder) -> Unit {

  override fun invoke(b: MultiChoiceDialog<Int>.Builder) {
    b.apply {
      setTitle(R.string.themes)
      addRadioButton(0, 0, manager.getBackgroundModeDescriptionOf(0))
      // Mode 3 is listed only with the pro flag on; otherwise the buttons read 0, 2, 1.
      if (FeatureFlags.proEnabled) {
        addRadioButton(3, R.string.wallpaper)
      }
      addRadioButton(2, 0, manager.getBackgroundModeDescriptionOf(2))
      addRadioButton(1, 0, manager.getBackgroundModeDescriptionOf(1))
      select(currentMode)
      // -1 is the "use black" option, all other ids are background modes
      addNoIndicatorSelection(
        -1, R.string.useBlack,
        subtitle = R.string.useBlackDescription,
      )
      if (manager.getUseBlackAsDarkTheme()) {
        select(-1)
      }
      setCompletion(
        onOk = DarkModeSelectCallback(this@DarkModeDialogSetup)
      )
    }
  }

  private class DarkModeSelectCallback(
    private val setup: DarkModeDialogSetup,
  ) : (Collection<Int>) -> Unit {

    override fun invoke(selection: Collection<Int>) {
      val newUseBlack = -1 in selection
      if (newUseBlack != setup.manager.getUseBlackAsDarkTheme()) {
        setup.manager.applyUseBlackAsDarkTheme(newUseBlack)
        // The activity is held weakly; if it is gone, the flag is still saved but nothing is
        // refreshed or recreated.
        setup.activityRef.get()?.let { activity ->
          if (ThemingManager.canRecreate(activity)) {
            setup.manager.launcher.homeController.refresh()
            activity.recreate()
          }
        }
      }
      // Example: selection {-1, 2} with currentMode 1 stores 2 and refreshes night mode; with
      // currentMode 2 nothing is written.
      selection.first { it != -1 }.let { newMode ->
        if (setup.currentMode != newMode) {
          setup.manager.prefs.edit {
            putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newMode)
          }
          setup.manager.refreshNightMode()
        }
      }
    }
  }
}
