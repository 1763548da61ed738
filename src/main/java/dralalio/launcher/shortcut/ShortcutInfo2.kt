/*
 * Holds one shortcut's fields as plain properties, some fixed after construction and the rest
 * reassignable. The constructor copies each parameter into the property of the same name, and
 * stateCode always starts at 0. ShortcutEntity is another name for the same class.
 */
package dralalio.launcher.shortcut

class ShortcutInfo2 {
    /**
     * This is not a constructor parameter, so it stays null until something assigns it after
     * construction.
     */
    var iconBytes: ByteArray? = null
    var shortcutId: Int
    val packageName: String
    val activityName: String?
    val createdTime: Long
    val label: String
    val longLabel: String
    val iconResource: String
    var intentUri: String
    var intentData: String? = null
    var categories: String
    var rank: Int
    var extras: ByteArray?
    var iconResId: Int
    var lastUsed: Long
    val priority: Int
    var enabledFlags: Int
    var sortOrder: Int
    var visibility: Int
    val extraLabel: String?
    var disabledMessage: String? = null
    var stateCode: Int
    val position: Int
    /**
     * Parameters with defaults may be omitted: shortcutId, iconResId, visibility and position
     * default to 0, while intentData and disabledMessage default to null.
     */
    constructor(
        shortcutId: Int = 0,
        packageName: String,
        activityName: String?,
        createdTime: Long,
        label: String,
        longLabel: String,
        iconResource: String,
        intentUri: String,
        intentData: String? = null,
        categories: String,
        rank: Int,
        extras: ByteArray?,
        iconResId: Int = 0,
        lastUsed: Long,
        priority: Int,
        enabledFlags: Int,
        sortOrder: Int,
        visibility: Int = 0,
        extraLabel : String?,
        disabledMessage: String? = null,
        position: Int = 0
    ) {
        this.shortcutId = shortcutId
        this.packageName = packageName
        this.activityName = activityName
        this.createdTime = createdTime
        this.label = label
        this.longLabel = longLabel
        this.iconResource = iconResource
        this.intentUri = intentUri
        this.intentData = intentData
        this.categories = categories
        this.rank = rank
        this.extras = extras
        this.iconResId = iconResId
        this.lastUsed = lastUsed
        this.priority = priority
        this.enabledFlags = enabledFlags
        this.sortOrder = sortOrder
        this.visibility = visibility
        this.extraLabel = extraLabel
        this.disabledMessage = disabledMessage
        // No parameter feeds this, so every new instance starts at 0 whatever arguments are
        // passed.
        this.stateCode = 0
        this.position = position
    }

    companion object

}
/**
 * Only an alias, so ShortcutEntity and ShortcutInfo2 name the same type and their values can be
 * used interchangeably.
 */
typealias ShortcutEntity = ShortcutInfo2
