/*
 * Sealed feed entry whose string form is just its label.
 */
package app.purchase

sealed class FeedLabel : FeedEntry() {
	abstract val label: String

	override fun toString(): String = label
}
