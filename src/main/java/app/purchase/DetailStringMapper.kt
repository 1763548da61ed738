/*
 * Maps each detail type to a string key, returning null for any type without one.
 */
package app.purchase

object DetailStringMapper {

    /**
     * Any type not listed falls to the else branch and yields null, so callers must handle a
     * missing key.
     */
    fun getDetailsKey(detailType: DetailType): String? {
        return when (detailType) {
            DetailType.BL_ADD -> "details_blacklist_add"
            DetailType.BL_REMOVE -> "details_blacklist_remove"
            DetailType.DEFAULT_CLOCK -> "details_default_clock"
            // Both media states share the expanded key.
            DetailType.MEDIA_COLLAPSED, DetailType.MEDIA_EXPANDED -> "details_media_expanded"
            DetailType.SUGGESTIONS_REMOVE -> "details_mu_bl_add"
            DetailType.SUGGESTIONS_ADD -> "details_mu_bl_remove"
            DetailType.FAVORITES_ADD, DetailType.FAVORITES_ADD_FROM_BLACKLIST -> "details_favorites_add"
            DetailType.UNINSTALL -> "details_uninstall"
            DetailType.USAGE_STATS -> "details_usage_stats"
            DetailType.SESAME_SHORTCUT_ADD, DetailType.SHORTCUT_ADD -> "details_shortcut_add"
            else -> null
        }
    }
}
