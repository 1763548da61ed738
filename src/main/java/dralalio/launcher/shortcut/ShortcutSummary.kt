package dralalio.launcher.shortcut

/** The key columns of an app shortcut row (ShortcutDao.getSummaries). */
class ShortcutSummary(val id: Int, val shortcutId: String, val timeStamp: Long, val packageName: String, val userSerial: Long, val flags: Int)
