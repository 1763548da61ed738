package dralalio.launcher.notification

import android.content.Context
import android.view.View
import app.purchase.Action
import dralalio.launcher.core.LauncherHost
import com.google.android.material.chip.Chip

internal class ChipFactory(
    private val context: Context,
    private val host: LauncherHost
) : Action<View> {
    override fun create(): View {
        val chip: Chip = Chip(context)
        chip.setTypeface(host.appearance.fontSet.getTypeface(true, true))
        return chip
    }
}
