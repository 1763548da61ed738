package dralalio.launcher.scrollbar

/**
 * The kinds of fast-scroll sections. A list is ordered by kind first (see [NotificationItem.compareTo]),
 * so the order here is the order of the sections in the scrollbar.
 */
enum class SectionKind {
    NONE,
    FAVORITES,
    ALPHABETIC,
    SETTINGS
}
