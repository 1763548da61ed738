package dralalio.launcher.shortcut

/** The key columns of an app shortcut row (ShortcutDao.getSummaries). */
class ShortcutSummary(val id: Int, val shortcutId: String, val timeStamp: Long, val packageName: String, val userSerial: Long, val flags: Int) {
    /** Flags as ShortcutEntityFactory.createEntity stores them: 2 pinned, 4 dynamic. */
    val isPinned: Boolean get() = (flags and 2) != 0
    val isDynamic: Boolean get() = (flags and 4) != 0
}
