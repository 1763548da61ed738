package dralalio.launcher.contextual

import android.app.Activity
import app.purchase.ScreenType
import dralalio.launcher.TestLauncher
import dralalio.launcher.icon.TestIconPacks
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileEditorTest {
    @Test
    fun taskersEditSettingCreatesAProfileAndAnswersWithItsBlurbAndBundle() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail", "org.example.camera" to "Camera", "org.example.maps" to "Maps")

        // Tasker opens the "enable profile" setting editor of the launcher.
        val activity = ProfileTesting.edit("EnableProfileEditActivity").get()
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(activity)?.size == 1 })

        // No profile yet: "new profile", then the apps of the profile on the home list, and back (Locale plug-ins save on back).
        ProfileTesting.profileRows(activity)!!.single().performClick()
        assertTrue(HomeUi.advanceUntil { host.homeController.getScreenState() == ScreenType.PROFILE_EDIT })
        HomeUi.advance(300)
        // (The rows show the packages here: the test apps have no labels the launcher can load.)
        TestIconPacks.tap(activity, "org.example.camera")
        TestIconPacks.tap(activity, "org.example.mail")
        activity.onBackPressed()
        assertTrue(TestLauncher.waitFor { activity.isFinishing })

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val blurb = result.resultIntent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB")!!
        val bundle = result.resultIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")!!
        assertTrue(blurb, blurb.contains("org.example.camera") && blurb.contains("org.example.mail") && !blurb.contains("maps"))
        assertEquals(true, bundle.getBoolean("enable"))
        assertEquals(listOf("org.example.camera/org.example.camera.Main", "org.example.mail/org.example.mail.Main"),
            bundle.getStringArrayList("components")!!.sorted())
        val stored = Executors.newSingleThreadExecutor().submit<List<String>> {
            host.database.feedDao().getAllProfiles().map { it.uuid }
        }.get()
        assertEquals(listOf(bundle.getString("uuid")), stored)
        ShadowLooper.idleMainLooper()
    }
}
