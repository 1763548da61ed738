package app.purchase

/**
 * A row showing media playback: the adapter binds it again on payload 2 (playback state changed).
 */
interface MediaItem {
    fun bindItem(holder: HomeAdapter.BaseViewHolder)
}
