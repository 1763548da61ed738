/*
 * Base for icon loaders. submitIcon wraps a blob in a CustomIconEntity and hands it to enqueue,
 * and fetchIcon splits an id into item id and type for loadIcon. Subclasses supply the loading,
 * queueing, messages, requests and pack list.
 */
package dralalio.launcher.icon

import app.purchase.ItemInfoId

/**
 * Handles submitting icon blobs and fetching icons
 */
abstract class IconLoader {

    /**
     * Builds a custom icon entry from the given blob and enqueues it.
     */
    fun submitIcon(
        id: ItemInfoId,
        name: String,
        iconId: String?,
        data: ByteArray?,
        flags: Int,
        zoomIconId: String?
    ) {
        // Every submitted blob gets 1 as the second argument and -1 for suggestionIndex and
        // version. The flags are stored as installState.
        val icon = CustomIconEntity(id, 1, name, iconId, zoomIconId, suggestionIndex = -1, version = -1).apply {
            this.data = data
            installState = flags
        }

        enqueue(icon)
    }

    fun fetchIcon(id: ItemInfoId, name: String) {
        loadIcon(id.itemId, id.itemType, name)
    }

    abstract fun loadIcon(itemId: Int, type: Int, name: String)

    abstract fun enqueue(icon: CustomIconEntity)

    abstract fun showMessage(id: Int, message: String)

    abstract fun createIconRequest(itemId: Int, type: Int, name: String): CustomIconEntity.IconBlob

    abstract fun getIconPacks(): List<CustomIconEntity.Uploadable>
}
