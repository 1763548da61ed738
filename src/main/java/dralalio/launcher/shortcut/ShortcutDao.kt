package dralalio.launcher.shortcut

import app.purchase.MostUsedApps

/** The shortcuts (table Shortcut); ShortcutDaoImpl is its Room implementation. */
interface ShortcutDao {
    fun insert(shortcut: ShortcutInfo2)
    fun insertOrAbort(shortcut: ShortcutInfo2)
    fun update(shortcut: ShortcutInfo2)
    fun updateAll(shortcuts: List<ShortcutInfo2>)
    fun updateUsage(id: Int, usage: Int)
    fun deleteAll()
    fun deleteById(rowId: Int)
    fun insertAllOrAbort(shortcuts: List<ShortcutInfo2>)

    /** Stores the use count of each shortcut, as DatabaseAccess.processBatch does for apps. */
    fun updateMostUsed(entries: List<MostUsedApps.AppUsage>) {
        for (entry in entries) updateUsage(entry.item.itemInfoId.itemId, entry.useCount)
    }

    fun deleteByIds(ids: List<Int>)
    fun deleteByIdArray(ids: IntArray)
    fun getSummaries(): List<ShortcutSummary>
    fun getIdByPackageAndTimeStamp(pkg: String, timeStamp: Long): Int?
    fun getIdByPackageShortcutIdAndUser(pkg: String, shortcutId: String, userSerial: Long): Int?
    fun getIdByTimeStamp(timeStamp: Long): Int?
    fun getIdsByPackageAndUser(pkg: String, userSerial: Long): IntArray
    fun getFlaggedShortcuts(): List<ShortcutInfo2>
    fun getAll(): List<ShortcutInfo2>
    fun getById(rowId: Int): ShortcutInfo2?
    fun getShortcutsForActivity(pkg: String, activity: String?, userSerial: Long): List<ShortcutInfo2>
    fun getShortcutByKey(pkg: String, shortcutId: String, userSerial: Long): ShortcutInfo2?
    fun getSummariesForPackageAndUser(pkg: String, userSerial: Long): List<ShortcutSummary>
    fun getVisibleShortcuts(): List<ShortcutInfo2>
    fun getShortcutsNotForUser(userSerial: Long): List<ShortcutInfo2>
    fun getActivityShortcuts(pkg: String, activity: String?, userSerial: Long): List<ShortcutInfo2>
    fun getIdsByType(type: Int): List<Int>
}
