/*
 * Builds two launcher dialogs that share one row with an animated icon, plus a checkbox label and
 * positive and neutral buttons whose labels depend on the current state. One dialog reads the
 * widget's size mode and the other reads a stored swap flag. Each positive action writes back the
 * opposite value: the first as a height on the dialog's sizer, the second into launcher
 * preferences.
 */
package dralalio.launcher.widget

import android.view.View
import android.widget.ImageView
import app.purchase.AnimatedIcon
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.dialog.ConfirmDialog as LauncherDialog
import dralalio.launcher.dialog.showDialog

object ClockWidgetDialogs {
    private fun addSettingRow(builder: LauncherDialog.Builder, iconRes: Int) {
        builder.setTheme(R.layout.dialog_setting_row) { _, view ->
            val imageView = view.findViewById<ImageView>(R.id.setting_row_image)
            val icon = AnimatedIcon.create(view.context, iconRes)
            imageView.setImageDrawable(icon)

            // A null icon leaves the image view empty and skips the animation setup.
            if (icon == null) return@setTheme

            // Start the animation once the image view has been laid out
            icon.addCallback(ImageAnimationListener(imageView, icon))
            imageView.post { icon.start() }
        }
    }


    fun setClockWidgetMode(launcher: Launcher, widget: ResizableWidget) {
        // Any sizeMode other than 1 counts as not mode one, so 0 or 2 both lead to writing 1.
        val isModeOne = widget.sizeMode == 1


        launcher.activity.showDialog { builder: LauncherDialog.Builder ->
            builder.setCheckboxTextRes(R.string.remember_choice)
            addSettingRow(builder, R.drawable.ic_widget)

            builder.setPositiveButtonRes(if (isModeOne) R.string.settings else R.string.widget) { dialog, _ ->
                val newValue = if (!isModeOne) 1 else 0
                dialog.getRootSizer().getSizer().setHeight(newValue)
            }
            builder.setNeutralTextRes(if (isModeOne) R.string.replace else R.string.swap)
        }
    }

    fun showSwapClockDialog(launcher: Launcher) {
        // The flag defaults to false, so on first use the dialog shows the widget label and the
        // positive button stores true.
        val isSwapped = launcher.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)


        launcher.activity.showDialog { builder: LauncherDialog.Builder ->
            builder.setCheckboxTextRes(R.string.swap_tip)
            addSettingRow(builder, R.drawable.ic_clock)

            builder.setPositiveButtonRes(if (isSwapped) R.string.settings else R.string.widget) { _, _ ->
                val editor = launcher.preferences.edit()
                editor.putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", !isSwapped)
                editor.apply()
            }
            builder.setNeutralTextRes(if (isSwapped) R.string.replace else R.string.swap)
        }
    }
}
