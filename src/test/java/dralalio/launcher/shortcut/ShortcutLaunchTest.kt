package dralalio.launcher.shortcut

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo.FLAG_DISABLED
import android.content.pm.ShortcutInfo.FLAG_PINNED
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShortcutLaunchTest.StartedShortcuts::class])
class ShortcutLaunchTest {
    /** Robolectric's LauncherApps can't start a shortcut: this one notes which the launcher started. */
    @Implements(LauncherApps::class)
    class StartedShortcuts : ShadowLauncherApps() {
        @Implementation
        override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle) {
            started += "$packageName/$shortcutId"
        }

        companion object { val started = mutableListOf<String>() }
    }

    @Test
    fun tappingAPinnedShortcutOnHomeStartsItAndADisabledOneShowsItsMessage() {
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail").get()
        shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        val disabled = TestShortcuts.shortcut("org.example.mail", "archive", "Archive", FLAG_PINNED or FLAG_DISABLED)
        disabled.setDisabledMessage("Archiving is off")
        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_PINNED), disabled)
        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil(120) { HomeAfterFirstStart.rowWithText(list, "Compose") != null && HomeAfterFirstStart.rowWithText(list, "Archive") != null })

        HomeAfterFirstStart.rowWithText(list, "Compose")!!.performClick()
        assertEquals(listOf("org.example.mail/compose"), StartedShortcuts.started)

        HomeAfterFirstStart.rowWithText(list, "Archive")!!.performClick()
        assertTrue(HomeUi.advanceUntil(60) { ShadowToast.getTextOfLatestToast() == "Archiving is off" })
        assertEquals(1, StartedShortcuts.started.size)
    }
}
