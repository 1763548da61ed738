/*
 * Describes an icon pack by package name, optional label and pro-only flag.
 */
package dralalio.launcher.icon

data class IconPackInfo(val packageName: String, val label: String?, val isProOnly: Boolean = false)
