package app.purchase

/**
 * What a card of the home list's clock group ([ClockSource]) shows: the clock, the second clock, the most used apps or
 * their explanation, the media player, a widget ([common.ItemType] names the same kinds; NONE: a plain item row).
 */
enum class ClockType {
    CLOCK,
    CLOCK_SECONDARY,
    MUSIC_PLAYER,
    /** The media apps shown while headphones are connected ([MediaAppsHsi]). */
    MUSIC,
    MOST_USED,
    MOST_USED_INFO,
    WIDGET,
    NONE,
}
