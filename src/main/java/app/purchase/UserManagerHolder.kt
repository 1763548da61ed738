package app.purchase

/**
 * Ranks activities by the list the first-start scan gave ([AppEntityInitializer]'s `users`): a listed activity gets
 * a priority from its place in the list (the first one the highest), any other activity 0.
 */
class UserManagerHolder(private val activities: List<ActivityWrapper>) {
    private val ranks: Map<ActivityItem, Int> = HashMap<ActivityItem, Int>(activities.size).also { ranks ->
        activities.forEachIndexed { index, activity ->
            ranks.putIfAbsent(activity.key, activities.size - index)
        }
    }

    fun priorityOf(activity: ActivityWrapper, flags: Long, isSystem: Boolean): Int {
        return ranks[activity.key] ?: 0
    }
}
