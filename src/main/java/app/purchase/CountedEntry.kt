package app.purchase

/** A launch-history row with the number of launches of its item (HistoryDao.getTopItems). */
class CountedEntry(val entry: HistoryEntry?, val count: Int)
