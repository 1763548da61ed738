/*
 * Declares an abstract store of app records whose subclasses supply every query, insert, update
 * and delete, while the base class adds helpers built only on those abstract calls. processBatch
 * writes each non-null usage's use count as the flag value of its item id, and the exists helpers
 * turn a count query into a boolean.
 */
package app.purchase

abstract class DatabaseAccess {
    abstract fun getById(id: Int): AppInfo?
    abstract fun queryIds(key: Long, limit: Int): List<Int>
    abstract fun queryByKey(key: String, limit: Long): List<AppInfo>
    abstract fun getAllRecords(): Array<AppInfo>
    abstract fun getByUser(user: Long): List<AppInfo>
    abstract fun readBlob(id: Int): ByteArray?
    abstract fun getMaxId(): Int?
    abstract fun getAllColumns(): Array<AppSummary>
    abstract fun replaceEntries(entries: List<AppInfo>)
    abstract fun countByKeys(a: String, b: String, c: Long): Int?
    abstract fun findByKeys(a: String, b: String, c: Long): AppInfo
    abstract fun insertAll(vararg entries: AppInfo)
    abstract fun updateEntry(entry: AppInfo)
    abstract fun getIdsForKey(pkg: String, activity: Long): IntArray?
    abstract fun countByName(name: String): Int
    abstract fun setFlagValue(id: Int, flags: Int)
    abstract fun findIdByKey(a: String, b: Long): Int?
    abstract fun deleteIds(ids: List<Int>)
    abstract fun readBytes(a: String, b: String, c: Long): ByteArray?
    abstract fun deleteRows(ids: IntArray)
    abstract fun updateEntries(entries: List<AppInfo>)
    abstract fun deleteEntry(entry: AppInfo)
    abstract fun clear()
    abstract fun getAllItems(): Array<InstalledPackageInfo>
    abstract fun countByNames(names: List<String>): Int

    open fun processBatch(usages: Array<MostUsedApps.AppUsage?>) {
        for (usage in usages) {
            if (usage != null) {
                val idInfo = usage.item.itemInfoId
                // Throws IllegalStateException on any item type other than 0, and usages earlier
                // in the batch stay written.
                check(idInfo.itemType == 0)
                setFlagValue(idInfo.itemId, usage.useCount)
            }
        }
    }

    /**
     * True only when exactly one row matches; a count of 0 or of 2 or more gives false.
     */
    fun existsForNames(names: List<String>): Boolean = countByNames(names) == 1

    fun existsByName(name: String): Boolean = countByName(name) == 1
}
