package app.purchase

/**
 * A Tasker/Locale contextual profile, as stored in the ContextualProfile table. [feedType] is its row id (also the
 * feed id of its components, Feed type 2); flags: 1 = active, 2 = saved by the user.
 */
class ContextualProfileEntry(var feedType: Int, val uuid: String, val flags: Int, val creationTime: Long, val lastTriggerTime: Long) {
    var rowId: Int
        get() = feedType
        set(value) { feedType = value }
    val id: Int get() = feedType
}
