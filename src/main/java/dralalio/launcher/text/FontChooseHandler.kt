/*
 * Handles a tap on a font row and decides by its kind and font type what happens. A standard
 * option of type 1 opens a dialog with a hybrid-mode checkbox, and type 3 opens the font source.
 * Any other row that differs from the current option is applied in the host's coroutine. There a
 * standard type is stored and the font set reloaded, and a history entry installs its file.
 */
package dralalio.launcher.text

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FontChooseHandler(
  private val manager: CustomFontManager,
  private val host: LauncherHost,
  private val fontOption: StandardFontOption
) : (RowState) -> Unit {
  override fun invoke(entry: RowState) {
    when {
      // Rows that are not standard options skip the special cases and go on to the equality check
      // and the coroutine below.
      entry !is StandardFontOption -> {}
      entry.fontType == 1 -> {
        DialogManager.show(
          context = host.context,
          builder = {
            setCheckboxTextRes(R.string.ref_text_v2)
            setPositiveText(R.string.btn_confirm)
            setCheckedAction(
              host.getTitle(),
              manager.isHybridModeEnabled(),
              { _: DialogContentView, isChecked: Boolean ->
                manager.setHybridMode(isChecked)
              })

            setCheckedListener({
              // Whatever the checkbox value, this listener starts a font load with the host.
              _: DialogContentView, _: Boolean ->
              manager.launchFontLoad(host)
            })
          })
        return
      }

      entry.fontType == 3 -> {
        manager.openFontSource(host)
        return
      }

    }

    // Choosing the option that is already active does nothing
    if (fontOption == entry) {
      return
    }

    host.launch {
      // The change runs 300 ms after the tap inside the host's coroutine, not during the click
      // call itself.
      delay(300L)
      when (entry) {
        is StandardFontOption -> {
          // require throws IllegalArgumentException, ending this coroutine, when the stored type
          // already equals the chosen one.
          require(manager.readFontType() != entry.fontType)
          manager.applyFontType(entry.fontType)
          manager.reloadFontSet()
        }

        is FontHistoryOption -> {
          // A history entry installs its file only when the bundled typeface check allows it;
          // otherwise the font options are opened.
          if (manager.entitlements.loadBundledTypeface().isAllowed()) {
            manager.installFont(entry.file)
          } else {
            manager.openFontOptions(host)
          }
        }
      }
    }
  }
}
