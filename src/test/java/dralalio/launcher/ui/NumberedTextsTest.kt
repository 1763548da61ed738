package dralalio.launcher.ui

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo.FLAG_PINNED
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.shortcut.ShortcutUnpinTest
import dralalio.launcher.shortcut.TestShortcuts
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Dialogs whose texts the code names by number (pinned ids) show their own texts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShortcutUnpinTest.Pinning::class])
class NumberedTextsTest {
    @Test
    fun theIconPickerTitlesAndTheShortcutRemovalMessageAreTheirOwn() {
        val activity = HomeAfterFirstStart.open("org.example.mail" to "Mail").get()
        val host = activity.appComponent()
        val shown = { text: String -> TestLauncher.shownText(activity.window.decorView, text) != null }

        // the picker for one app, then for all apps
        host.iconPacks.showPicker(host.itemModel.getItems().first())
        assertTrue(HomeUi.advanceUntil { shown("Change icon") })
        activity.onBackPressed()
        assertTrue(HomeUi.advanceUntil { !shown("Change icon") })
        host.iconPacks.showPicker()
        assertTrue(HomeUi.advanceUntil { shown("Icon pack") })
        activity.onBackPressed()
        assertTrue(HomeUi.advanceUntil { !shown("Icon pack") })

        // removing a pinned shortcut asks with its label and the shortcut's message
        shadowOf(TestLauncher.app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        TestShortcuts.publish("org.example.mail", TestShortcuts.shortcut("org.example.mail", "compose", "Compose", FLAG_PINNED))
        assertTrue(HomeUi.advanceUntil(120) { host.itemModel.getShortcuts().isNotEmpty() })
        host.itemModel.getShortcuts().single().onOpenUnsupported(host)
        assertTrue(HomeUi.advanceUntil { shown("Remove this shortcut from the home screen?") && shown("Compose") })
    }
}
