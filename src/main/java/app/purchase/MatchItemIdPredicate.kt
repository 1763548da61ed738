/*
 * Matches shortcuts whose item id equals the given id, whatever their type.
 */
package app.purchase

import dralalio.launcher.shortcut.ShortcutInfo

internal class MatchItemIdPredicate(private val itemId: Int) : (ShortcutInfo) -> Boolean {
    override fun invoke(shortcut: ShortcutInfo) = shortcut.itemInfoId.itemId == itemId
}
