/*
 * Adapts a collection callback to a single-item one.
 */
package dralalio.launcher.dialog

internal class SingleItemConsumer<B>(private val onItemSelected: ((B) -> Unit)?) : (Collection<B>) -> Unit {
    override fun invoke(items: Collection<B>) {
        // Any size other than one throws IllegalArgumentException.
        require(items.size == 1) { "Failed requirement." }
        onItemSelected?.invoke(items.first())
    }
}
