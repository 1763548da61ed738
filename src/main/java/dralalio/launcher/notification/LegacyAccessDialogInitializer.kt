/*
 * Fills a dialog view with an icon and a description, then turns its switch on after a pause.
 * Invoking the object only forwards to populateDialog. The switch change runs in a coroutine
 * launched on the DialogContentView, so it happens after populateDialog has already returned and
 * the dialog is on screen.
 */
package dralalio.launcher.notification

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.util.FeatureFlags
import com.google.android.material.switchmaterial.SwitchMaterial
import common.ColorHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object LegacyAccessDialogInitializer : (DialogContentView, View) -> Unit {
    override fun invoke(content: DialogContentView, view: View) {
        populateDialog(content, view)
    }

    fun populateDialog(content: DialogContentView, view: View) {
        val icon =
            if (FeatureFlags.isOreoOrLater)
                // AdaptiveIconDrawable exists only from API 26, so older devices get a single
                // plain drawable instead of the colored background plus foreground pair.
                AdaptiveIconDrawable(
                    ColorDrawable(ColorHelper.getColor(content.activity, R.color.legacy_access_icon_background)),
                    content.activity.getDrawable(R.drawable.ic_launcher_foreground_legacy),
                )
            else
                content.activity.getDrawable(R.drawable.ic_launcher_legacy)
        view.findViewById<ImageView>(R.id.isr_icon).setImageDrawable(icon)
        view.findViewById<TextView>(R.id.isr_description)
            .setText(R.string.legacy_access_dialog_description)
        // Flip the switch after a short pause so the user sees the toggle animate
        content.launch {
            // delay suspends rather than blocks, so the UI thread stays free; the switch is looked
            // up only after the wait.
            delay(800)
            view.findViewById<SwitchMaterial>(R.id.isr_switch).isChecked = true
        }
    }
}
