/*
 * Mutable record of counters and timestamps for one entry; several fields default to zero, and
 * title, subtitle and icon must be assigned after construction.
 */
package app.purchase

class AppInfo constructor(
        var category: Int = 0,
        var className: String,
        var description: String,
        var timestamp: Long,
        var launches: Int = 0,
        var position: Int = 0,
        var installTime: Long,
        var lastUsed: Long,
        var usageTime: Long,
        var lastOpened: Long,
        var flags: Int = 0,
        var score: Int,
        var priority: Int = 0,
        var sortKey: Long) {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var title: String


    lateinit var subtitle: String


    lateinit var icon: ByteArray

}
