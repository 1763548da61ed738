package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutInfo.FLAG_PINNED
import android.os.UserHandle
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShortcutUnpinTest.Pinning::class])
class ShortcutUnpinTest {
    /** The system pins just [ids] of [packageName] and reports it. */
    @Implements(LauncherApps::class)
    class Pinning : ShadowLauncherApps() {
        private val all get() = ReflectionHelpers.getStaticField<List<ShortcutInfo>>(ShadowLauncherApps::class.java, "shortcuts")

        @Implementation
        override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle) = all.filter { it.isPinned || it.isDynamic }

        @Implementation
        override fun pinShortcuts(packageName: String, ids: List<String>, user: UserHandle) {
            val own = all.filter { it.`package` == packageName }
            own.forEach { if (it.id in ids) it.addFlags(FLAG_PINNED) else it.clearFlags(FLAG_PINNED) }
            android.os.Handler(android.os.Looper.getMainLooper()).post { TestShortcuts.publish(packageName, *own.toTypedArray()) }
        }
    }

    @Test
    fun removingAPinnedShortcutFromHomeUnpinsIt() {
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail").get()
        val host = activity.appComponent()
        shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_PINNED))
        assertTrue(HomeUi.advanceUntil(120) { host.itemModel.getShortcuts().isNotEmpty() })

        host.itemModel.getShortcuts().single().onOpenUnsupported(host)
        val remove = { TestLauncher.shownText(activity.window.decorView, activity.getString(dralalio.launcher.R.string.action_remove), true) }
        assertTrue(HomeUi.advanceUntil { remove() != null })
        remove()!!.performClick()
        assertTrue(HomeUi.advanceUntil(120) { host.itemModel.getShortcuts().isEmpty() })
    }
}
