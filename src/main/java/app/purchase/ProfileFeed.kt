package app.purchase

/** The items of a contextual profile and the flattened components of its apps (ContextualProfilesManager.forTitle). */
class ProfileFeed(val items: List<ItemInfoId>, val components: List<String>)

/** A copy of this list as an ArrayList, as Bundle.putStringArrayList takes it. */
fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)
