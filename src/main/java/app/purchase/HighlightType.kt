package app.purchase

/**
 * Why a search result is marked: the subtitle a [HintItem] shows under its title.
 */
enum class HighlightType {
    SE_HI_NONE,
    SE_HI_HIDDEN,
    SE_HI_OPEN_HOTKEY,
    SE_HI_RECENTLY_INSTALLED,
}
