/*
 * Suspending task that lists the custom font files on the IO dispatcher. Back on the caller's
 * context, it then shows the typeface options dialog and hands those files to it through
 * FontOptionSelector.
 */
package dralalio.launcher.text

import dralalio.launcher.core.LauncherHost
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OpenFontChooserCoroutine(
    private val fontManager: FontManager,
    private val host: LauncherHost
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val customFontOptions: List<File> =
            withContext(Dispatchers.IO) {
                // Returns an empty list when the fonts directory is missing or unreadable, so the
                // dialog still opens.
                loadCustomFonts(fontManager)
            }

        host.activity.showDialog(
            TypefaceDialog.TypefaceOptions(host, FontOptionSelector(fontManager, host, customFontOptions))
        )
    }
}
