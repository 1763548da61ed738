package app.purchase

/** One launch in the history table (Oc): when, which item, and its flags. */
class HistoryEntry(val date: Long, val itemInfoId: ItemInfoId?, val flags: Long)
