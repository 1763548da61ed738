/*
 * Runs an endless typewriter-style preview in a TextView. It builds a list that starts with the
 * font picker prompt, followed by item labels gathered on the IO dispatcher. It then cycles
 * through the entries, fading each one in, typing it out, holding it, then fading it out and
 * clearing it.
 */
package dralalio.launcher.text

import android.widget.TextView
import app.purchase.EasingInterpolator
import app.purchase.awaitAnimationEnd
import app.purchase.collectItems
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class FontPreviewAnimationCoroutine(private val binder: FontPreviewBinder, private val pickerView: DialogContentView, private val view: TextView, private val interpolator: EasingInterpolator) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val york = ArrayList<String>()
        york.add(pickerView.activity.getString(R.string.font_picker_text))
        withContext(Dispatchers.IO) { binder.dialogBuilder.presenter.currentHost.icon.all.collectItems() }.forEach {
            york.add(it.label)
        }

        var i = 0
        while (true) {
            delay(600)
            ActivityOptionsHelper.fadeIn(view, 300)
            // The prompt is always added first, so the size is never zero; with three entries, i =
            // 4 selects index 1.
            val text = york[i % york.size]
            val length = text.length
            // Reveal the text one character at a time, with a trailing "l" until it is complete
            for (j in 0..length) {
                // Each character's delay is 60 ms scaled by the interpolated progress j/length.
                delay((60 * interpolator.getInterpolation(j.toFloat() / length)).toLong())
                view.text = text.substring(0, j).let { if (j == length) it else "$it${"l"}" }
            }
            i++
            delay(1200)
            ActivityOptionsHelper.fadeOutAnimator(view).awaitAnimationEnd()
            view.text = ""
        }
    }
}
