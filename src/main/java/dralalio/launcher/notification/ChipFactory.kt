/*
 * Builds chips on demand. Each create call returns a new Chip whose typeface is taken from the
 * host's current font set.
 */
package dralalio.launcher.notification

import android.content.Context
import android.view.View
import dralalio.launcher.core.LauncherHost
import com.google.android.material.chip.Chip

internal class ChipFactory(
    private val context: Context,
    private val host: LauncherHost
) : Action<View> {
    override fun create(): View {
        val chip: Chip = Chip(context)
        chip.setTypeface(host.fontManager.fontSet.selectTypeface(true, true))
        return chip
    }
}
