package app.purchase

/** A Tasker/Locale contextual profile, as stored in the ContextualProfile table. */
class ContextualProfileEntry(val feedType: Int, val uuid: String, val flags: Int, val creationTime: Long, val lastTriggerTime: Long)
