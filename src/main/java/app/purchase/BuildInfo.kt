/*
 * Describes a build by version and GMT build time.
 */
package app.purchase

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

interface BuildInfo {
    val version: String
    val channel: String
    val commit: String
    val isDebuggable: Boolean
    val buildTime: Long

    // Version name followed by the build time in GMT
    fun describe(): String {
        val formatter = SimpleDateFormat("yy.MM.dd-HH:mm-z", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("GMT") }
        // Example: version "1.2" with buildTime 0 gives "1.2--70.01.01-00:00-GMT".
        return (if (version.isEmpty()) "unknown" else version) + "--" + formatter.format(buildTime)
    }
}
