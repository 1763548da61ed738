/*
 * Builds the dark-text-mode dialog, one radio button per mode 0 to 2, preselecting the current
 * mode; on OK a changed mode is applied and saved.
 */
package app.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.dialog.MultiChoiceDialog

class TextModeDialogSetup(
  private val manager: ThemingManager,
  private val currentMode: Int,
) : (MultiChoiceDialog<Int>.Builder) -> Unit {
  override fun invoke(b: MultiChoiceDialog<Int>.Builder) {
    b.apply {
      setTitle(R.string.darkTextMode)
      arrayOf(0, 1, 2).asList().forEach { mode ->
        addRadioButton(mode, 0, manager.getDarkTextModeLabelOf(mode))
      }
      select(currentMode)
      setCompletion(
        onOk = TextModeSelectCallback(this@TextModeDialogSetup)
      )
    }
  }

  private class TextModeSelectCallback(
    private val setup: TextModeDialogSetup
  ) : (Collection<Int>) -> Unit {

    override fun invoke(selection: Collection<Int>) {
      // The radio-button list is expected to yield exactly one id.
      require(selection.size == 1)
      // Captured before applyDarkTextMode so the check below compares old and new dark-text state;
      // an unchanged state skips the refresh.
      val prevIsDark = setup.manager.isDarkText
      val newMode = selection.first()

      if (setup.currentMode != newMode) {
        setup.manager.applyDarkTextMode(newMode)
        setup.manager.prefs.edit {
          putInt("dralalio.launcher.key.DARK_TEXT_MODE", newMode)
        }
        if (prevIsDark != setup.manager.isDarkText) {
          setup.manager.launcher.lifecycleHelper.host.refresh() // home's theme takes the text colour anew
        }
      }
    }
  }
}
