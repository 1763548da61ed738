/*
 * Enumerates five entry points as plain constants, with UNKNOWN among them.
 */
package app.purchase

enum class EntryPoint {
    UNKNOWN,
    BOTTOM_HSI,
    SETTINGS,
    FEATURE_PREVIEW,
    DETAILS
}
