package common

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
}
