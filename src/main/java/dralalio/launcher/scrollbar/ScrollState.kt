package dralalio.launcher.scrollbar

/**
 * Throttles the list scrolls that dragging the fast scrollbar across sections causes: the list scrolls at once
 * from IDLE (state SCROLLED); a section change during the short wait after a scroll is held back
 * (BLOCKED_SCROLL) and carried out when the wait ends.
 */
enum class ScrollState {
    IDLE,
    SCROLLED,
    BLOCKED_SCROLL
}
