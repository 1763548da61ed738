/*
 * Pairs a name with a modification timestamp as a value key: two keys are equal only when both the
 * name and the timestamp match, and hashCode uses the same two fields, so equal keys always hash
 * alike.
 */
package app.purchase

class CacheKey(private val name: String, private val lastModified: Long) {
    fun getLastModified(): Long {
        return lastModified
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CacheKey) {
            return false
        }
        val key = other
        if (name != key.name) {
            return false
        }
        return lastModified == key.lastModified
    }

    override fun hashCode(): Int {
        // Example: a name hash of 5 and a lastModified of 7 give 31*5 + 7 = 162.
        return (31 * name.hashCode()) + lastModified.hashCode()
    }

    fun getName(): String {
        return name
    }

    override fun toString(): String {
        return "HQbpxxy6dsE8fkY(PQbpxxy6dtoudlE='" +
            name +
            "'" +
            ", OBTv3jW8ffAjfg=" +
            lastModified +
            ")"
    }
}
