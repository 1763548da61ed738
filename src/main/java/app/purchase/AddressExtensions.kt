package app.purchase

import android.location.Address
import android.widget.EditText
import common.ViewUtils

/** The first line of the address, null when it has none. */
val Address.addressLine: String? get() = if (maxAddressLineIndex >= 0) getFirstAddressLine(this) else null

/** Runs [listener] when the keyboard action [imeAction] (an EditorInfo.IME_ACTION_*) is pressed in this field. */
fun EditText.setOnImeActionListener(imeAction: Int, listener: () -> Unit) = ViewUtils.setOnImeActionListener(this, imeAction, listener)
