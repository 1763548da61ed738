package app.purchase

/**
 * A Tasker/Locale contextual profile, as stored in the ContextualProfile table. [feedType] is its row id (also the
 * feed id of its components, Feed type 2); flags: 1 = active, 2 = saved by the user. Profiles order by their last
 * change ([lastModified]).
 */
class ContextualProfileEntry(var feedType: Int, val uuid: String, val flags: Int, val creationTime: Long, val lastTriggerTime: Long) :
    Comparable<ContextualProfileEntry> {
    var rowId: Int
        get() = feedType
        set(value) { feedType = value }
    val id: Int get() = feedType
    val lastModified: Long get() = lastTriggerTime

    override fun compareTo(other: ContextualProfileEntry): Int = lastModified.compareTo(other.lastModified)
}
