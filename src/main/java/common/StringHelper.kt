package common

import android.text.TextUtils

object StringHelper {

    /** True when both are null or both hold the same characters. */
    fun isEqual(a: CharSequence?, b: CharSequence?): Boolean = TextUtils.equals(a, b)
}
