package dralalio.launcher.text

import android.text.SpannableStringBuilder
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog as CheckboxDialog

internal class FontDialogContent(
    val fontManager: FontManager,
    val host: LauncherHost
) : (CheckboxDialog.Builder) -> Unit {
    override fun invoke(builder: CheckboxDialog.Builder) {
        builder.setCheckboxTextRes(2131820822)
        builder.setCheckedAction()

        val link = HelpLinkSpan(this)
        builder.addFooter(
            SpannableStringBuilder()
                .append(fontManager.context.getString(2131820824))
                .append(' ')
                .append(fontManager.context.getText(2131820659), link, 0),
            true
        )

        if (fontManager.entitlements.wallpapers.canUse()) {
            builder.setNeutralText(
                textRes = 2131820823,
                action = OpenFileAction(this)
            )
        } else {
            builder.setMessage(host.isHybridMode())
        }

        builder.setPositiveAction(ResetFontAction(this))
        builder.setCheckedListener(ResetConfirmListener(this))
    }
}
