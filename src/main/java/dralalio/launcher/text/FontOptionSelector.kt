/*
 * Passes the multi-choice dialog setup to fontManager.applyFontType, along with the host and the
 * custom font files that were loaded earlier.
 */
package dralalio.launcher.text

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.MultiChoiceDialog
import java.io.File

internal class FontOptionSelector(
    private val fontManager: FontManager,
    private val host: LauncherHost,
    private val fontOptions: List<File>
) : (MultiChoiceDialog<RowState>.Builder) -> Unit {
    override fun invoke(builder: MultiChoiceDialog<RowState>.Builder) {
        // applyFontType needs the typeface-specific builder, so any other builder type fails here
        // with IllegalArgumentException.
        require(builder is TypefaceDialog.TypefaceOptions.OptionBuilder)
        fontManager.applyFontType(builder, host, fontOptions)
    }
}
