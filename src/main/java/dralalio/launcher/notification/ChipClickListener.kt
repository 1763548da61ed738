/*
 * Click listener for a reply chip. On each click it sends the chip's text through the reply
 * action, using the host's context. The text is read at click time, so it is whatever the chip
 * shows then.
 */
package dralalio.launcher.notification

import android.content.res.ColorStateList
import android.view.View
import dralalio.launcher.core.LauncherHost
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class ChipClickListener(
    private val chip: Chip,
    text: CharSequence,
    textSize: Float,
    chipGroup: ChipGroup,
    textColor: ColorStateList,
    private val host: LauncherHost,
    private val action: ReplyAction
) : View.OnClickListener {
    override fun onClick(view: View) {
        action.send(host.context, chip.text)
    }

}
