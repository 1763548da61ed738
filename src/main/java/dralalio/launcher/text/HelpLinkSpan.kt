/*
 * Clickable span for the font help link. A click opens a help article in a custom tab through
 * LinkOpener. Drawing uses the font_help_link color and an underline, so the text looks like a
 * link.
 */
package dralalio.launcher.text

import dralalio.launcher.R
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.util.LinkOpener

internal class HelpLinkSpan(
    private val dialogContent: FontDialogContent
) : ClickableSpan() {
    override fun onClick(widget: View) {
        LinkOpener.openInCustomTab(
            dialogContent.fontManager.context,
            "https://help.app.example/article/79-custom-fonts"
        )
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(dialogContent.fontManager.context, R.color.font_help_link)
        ds.isUnderlineText = true
    }
}
