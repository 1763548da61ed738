/*
 * Fills a checkbox dialog builder for the font settings. It sets the checkbox text, then adds a
 * footer of help text followed by link text that carries a HelpLinkSpan. It then adds either an
 * open-file neutral button or a message, depending on an entitlement check. The positive action,
 * the checked listener and the span all receive this object, so they share its fontManager and
 * host.
 */
package dralalio.launcher.text

import dralalio.launcher.R
import android.text.SpannableStringBuilder
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog as CheckboxDialog

internal class FontDialogContent(
    val fontManager: FontManager,
    val host: LauncherHost
) : (CheckboxDialog.Builder) -> Unit {
    override fun invoke(builder: CheckboxDialog.Builder) {
        builder.setCheckboxTextRes(R.string.font_import)
        builder.setCheckedAction()

        val link = HelpLinkSpan(this)
        builder.addFooter(
            SpannableStringBuilder()
                .append(fontManager.context.getString(R.string.font_import_help))
                .append(' ')
                .append(fontManager.context.getText(R.string.font_help_link), link, 0),
            true
        )

        if (fontManager.entitlements.wallpapers.canUse()) {
            builder.setNeutralText(
                textRes = R.string.font_open_file,
                action = OpenFileAction(this)
            )
        } else {
            // Without the entitlement no neutral button is added, and the message setting depends
            // on host.isHybridMode().
            builder.setMessage(host.isHybridMode())
        }

        builder.setPositiveAction(ResetFontAction(this))
        builder.setCheckedListener(ResetConfirmListener(this))
    }
}
