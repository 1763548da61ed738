/*
 * Configures a checkbox dialog for choosing a font. It sets the checkbox text, checks the box by
 * default, and sets the title. It also supplies a layout whose preview text shows the owner's
 * bundled typeface and is faded in by a coroutine. Depending on whether the host's bundled
 * typeface is available, it adds either a neutral action or a hybrid-mode checkbox state. It also
 * attaches a refresh handler and a listener that reloads fonts when the box is unchecked.
 */
package dralalio.launcher.text

import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog as CheckboxDialog
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FontDialogBuilder(
    val owner: NotificationItem,
    val host: LauncherHost
) : (CheckboxDialog.Builder) -> Unit {
    override fun invoke(builder: CheckboxDialog.Builder) {
        builder.setCheckboxTextRes(R.string.linear_progress_interpolator);
        builder.setCheckedByDefault();

        builder.setTheme(R.layout.font_dialog_layout) { dialog, view ->
            val textView: TextView = view.findViewById(R.id.font_preview_text);
            val targetFont = ActivityOptionsHelper.Interpolators.defaultFontType();
            textView.typeface = owner.getBundledTypeface();
            // The preview starts hidden and is faded in by the coroutine
            textView.alpha = 0.0f;
            dialog.launch(block = FontPreviewAnimationCoroutine(this, dialog, textView, targetFont));
        };

        builder.setTitleRes(R.string.notification_badges);

        val bundledFont = host.isHybridMode().loadBundledTypeface();

        val supportsExternalFont = bundledFont.isAvailable();

        // The neutral action is offered only when the bundled typeface reports itself available;
        // otherwise the checkbox mirrors the host's hybrid mode.
        if (supportsExternalFont) {
            builder.setNeutralAction(R.string.old_settings_label) { dialog, view ->
                val currentFontType = owner.readFontType();
                // When the font type is already 3 nothing is scheduled; otherwise the host waits
                // 300 ms, then writes 3 and refreshes the font state.
                if (currentFontType != 3) {
                    host.launch {
                        delay(300);
                        owner.applyFontType(3);
                        owner.updateFontState();
                    }
                }
            };
        } else {
            builder.setHybridModeChecked(host.isHybridMode());
        }
        builder.setPositiveAction(RefreshClickHandler(this));
        // Only unchecking triggers a font load on the host; checking the box does nothing here.
        builder.setCheckedListener { dialog, checkedState ->
            if (!checkedState) {
                owner.launchFontLoad(host);
            }
        };
    }
}
