package app.purchase

import android.content.SharedPreferences

/** The long stored under [key], or null when none is stored. */
fun SharedPreferences.getLongOrNull(key: String): Long? = if (contains(key)) getLong(key, 0L) else null
