package app.purchase

/** Launch history (table Oc); HistoryDaoImpl is its Room implementation. */
interface HistoryDao {
    fun getTopItems(firsttime: Long, lasttime: Long): Array<CountedEntry>

    /** Records a launch of each item now; the date is the key, so each launch gets its own millisecond. */
    fun insertAll(infoIds: List<ItemInfoId>) {
        val now = System.currentTimeMillis()
        infoIds.forEachIndexed { index, id -> insert(HistoryEntry(now + index, id, 0)) }
    }

    fun clearItem(itemId: Int, itemType: Int)
    fun countBetween(firsttime: Long, lasttime: Long): Int
    fun insert(info: HistoryEntry)
    fun deleteAll()
    fun getOldestDate(): Long
    fun getFirstBetween(firsttime: Long, lasttime: Long): HistoryEntry?
    fun getLastBetween(firsttime: Long, lasttime: Long): HistoryEntry?
    fun getAllBetween(firsttime: Long, lasttime: Long): Array<HistoryEntry>
}
