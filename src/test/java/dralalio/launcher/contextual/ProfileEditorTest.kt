package dralalio.launcher.contextual

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileEditorTest {
    @Test
    fun taskersEditSettingCreatesAProfileAndAnswersWithItsBlurbAndBundle() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail", "org.example.camera" to "Camera", "org.example.maps" to "Maps")

        // Tasker opens the "enable profile" setting editor of the launcher.
        val edit = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
            .setComponent(ComponentName(TestLauncher.app, "dralalio.launcher.contextual.tasker.EnableProfileEditActivity"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, edit).setup().get()
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(activity)?.size == 1 })

        // No profile yet: "new profile", then the apps of the profile.
        ProfileTesting.profileRows(activity)!!.single().performClick()
        assertTrue(TestLauncher.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.listView?.choiceMode == android.widget.ListView.CHOICE_MODE_MULTIPLE })
        val editor = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val labels = (0 until editor.listView.adapter.count).map { editor.listView.adapter.getItem(it).toString() }
        // (The items show as their packages here: the test apps have no labels the launcher can load.)
        listOf("org.example.camera", "org.example.mail").forEach { label ->
            val position = labels.indexOf(label)
            editor.listView.performItemClick(null, position, position.toLong())
        }
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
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
