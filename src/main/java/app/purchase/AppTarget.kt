package app.purchase

import android.content.ComponentName
import android.os.UserHandle

/** A launchable activity of one user, as [ShortcutHost] starts it or opens its app details. */
interface AppTarget {
    val component: ComponentName
    val user: UserHandle?
}
