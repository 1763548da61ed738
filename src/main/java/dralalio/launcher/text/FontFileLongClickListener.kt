/*
 * On a long press of a font file, shows a dialog titled with the file's formatted name that offers
 * to delete it. The delete action removes the file, and the checked listener starts a font load
 * with the host.
 */
package dralalio.launcher.text

import android.view.View
import app.purchase.ErrorReporter
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.DialogManager
import java.io.File

internal class FontFileLongClickListener(
  private val file: File,
  private val manager: CustomFontManager,
  builder: OptionBuilder,
  private val host: LauncherHost
) : (View) -> Boolean {
  override fun invoke(view: View): Boolean {
    DialogManager.show(
      context = host.context,
      builder = {
        setCheckboxText(manager.formatDisplayName(file.name))
        setPositiveText(R.string.font_delete_confirm)
        setNeutralAction(R.string.btn_delete) { _: DialogContentView, _: View ->
          try {
            // File.delete reports an ordinary failure by returning false; only thrown exceptions,
            // such as SecurityException, reach the reporter.
            file.delete()
          } catch (exception: Exception) {
            ErrorReporter.report(exception)
          }
        }
        setDefaults()
        setCheckedListener({ _: DialogContentView, _: Boolean ->
          manager.launchFontLoad(host)
        })
      })

    // Returning true marks the long click as consumed.
    return true
  }
}
