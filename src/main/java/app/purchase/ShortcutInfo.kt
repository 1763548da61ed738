package app.purchase

import android.content.ComponentName
import android.os.UserHandle

/** The activity an [AppShortcut] stands for: its package, class and the user it belongs to. */
class ShortcutInfo(
    private val packageName: String,
    private val userHandle: UserHandle?,
    private val className: String
) : AppTarget {

    override val component: ComponentName = ComponentName(packageName, className)
    override val user: UserHandle?
        get() = userHandle

    fun packageName(): String = packageName

    fun className(): String = className

    fun componentName(): ComponentName = component

    fun userHandle(): UserHandle? = userHandle

    fun user(): UserHandle? = userHandle

    fun component(): ComponentName = component

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortcutInfo) return false
        return component == other.component && userHandle == other.userHandle
    }

    override fun hashCode(): Int = 31 * component.hashCode() + (userHandle?.hashCode() ?: 0)

    override fun toString(): String = "ShortcutInfo(${component.flattenToShortString()}, $userHandle)"
}
