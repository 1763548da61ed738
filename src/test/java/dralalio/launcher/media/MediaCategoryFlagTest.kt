package dralalio.launcher.media

import android.content.pm.ApplicationInfo
import app.purchase.MediaCategoryPage
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaCategoryFlagTest {
    @Test
    fun anAudioAppIsListedOnTheMediaPage() {
        // an app the system files under audio gets the audio category bit (0x10) in its stored categories
        TestLauncher.installApps("a.example.app" to "a.example.app", "m.example.app" to "m.example.app")
            .last().applicationInfo.category = ApplicationInfo.CATEGORY_AUDIO
        val host = HomeUi.openHome().appComponent()

        // the media apps page (Pro: called here behind its check) lists it, and only it
        val listed = MediaCategoryPage(host).filterItems(emptyList())
        assertEquals(listOf("m.example.app"), listed.map { it.userHandle.packageName })
    }
}
