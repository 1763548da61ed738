/*
 * Named, growable list of icon items.
 */
package dralalio.launcher.icon

class IconGroup(val name: String?, private val items: MutableList<IconItem> = ArrayList()) {
	fun getItems(): List<IconItem> = items
	fun addItem(item: IconItem) {
		items.add(item)
	}
}
