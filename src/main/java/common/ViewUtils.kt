package common

import android.graphics.Rect
import android.view.View
import android.widget.EditText

object ViewUtils {

    /** Runs [listener] when the keyboard's [imeAction] button (an EditorInfo.IME_ACTION_ constant) is pressed in [editText]. */
    fun setOnImeActionListener(editText: EditText, imeAction: Int, listener: () -> Unit) {
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == imeAction) {
                listener()
                true
            } else {
                false
            }
        }
    }

    /** Where [view] is on the screen, in screen pixels (e.g. the source bounds of an intent started from it). */
    fun getScreenBounds(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
