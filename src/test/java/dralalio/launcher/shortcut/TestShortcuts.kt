package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Process
import dralalio.launcher.TestLauncher
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers

/** Shortcuts that apps publish, as LauncherApps (Robolectric's) lists them, and the system's change reports. */
object TestShortcuts {
    /** A shortcut [id] of [pkg]'s main activity; [flags]: ShortcutInfo.FLAG_DYNAMIC, FLAG_PINNED, FLAG_DISABLED... */
    fun shortcut(pkg: String, id: String, label: String, flags: Int, intent: Intent = Intent(Intent.ACTION_VIEW)): ShortcutInfo =
        ShortcutInfo.Builder(object : ContextWrapper(TestLauncher.app) { override fun getPackageName() = pkg }, id)
            .setShortLabel(label).setActivity(ComponentName(pkg, "$pkg.Main")).setIntent(intent).build()
            .apply { addFlags(flags) }

    /** [pkg] now publishes [shortcuts] (replacing what it had): LauncherApps reports the change to its callbacks. */
    fun publish(pkg: String, vararg shortcuts: ShortcutInfo) {
        val all = ReflectionHelpers.getStaticField<MutableList<ShortcutInfo>>(ShadowLauncherApps::class.java, "shortcuts")
        all.removeAll { it.`package` == pkg }
        all.addAll(shortcuts)
        val callbacks = ReflectionHelpers.getStaticField<List<android.util.Pair<LauncherApps.Callback, android.os.Handler>>>(ShadowLauncherApps::class.java, "callbacks")
        callbacks.forEach { it.first.onShortcutsChanged(pkg, shortcuts.toMutableList(), Process.myUserHandle()) }
    }
}
