package dralalio.launcher.contextual

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileDeleteTest {
    @Test
    fun deletingAProfileInTheProfileListRemovesItAndItsItemsFromTheTables() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail", "org.example.camera" to "Camera")
        val bundle = Bundle().apply {
            putString("uuid", "0b9f6f0e-5a7e-4d49-8a43-3c6b2f9e2d11")
            putBoolean("enable", true)
            putStringArrayList("components", arrayListOf("org.example.mail/org.example.mail.Main"))
        }
        // Tasker applied the setting once (the profile is stored), then the user deletes it in the profile list.
        TestLauncher.app.sendBroadcast(Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
            .setClassName(TestLauncher.app, "dralalio.launcher.contextual.tasker.FireSettingReceiver")
            .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle))
        val dao = host.database.feedDao()
        fun stored() = Executors.newSingleThreadExecutor().submit<Pair<List<String>, Int>> {
            val profiles = dao.getAllProfiles()
            profiles.map { it.uuid } to profiles.sumOf { dao.getFeedItems(it.id, 2).size }
        }.get()
        assertTrue(TestLauncher.waitFor { stored() == listOf("0b9f6f0e-5a7e-4d49-8a43-3c6b2f9e2d11") to 1 })
        val profileId = Executors.newSingleThreadExecutor().submit<Int> { dao.getAllProfiles().single().id }.get()

        val edit = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
            .setComponent(ComponentName(TestLauncher.app, "dralalio.launcher.contextual.tasker.DisableProfileEditActivity"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, edit).setup().get()
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(activity)?.size == 1 })
        ProfileTesting.profileRows(activity)!!.single().findViewById<View>(R.id.delete_btn).performClick()

        assertTrue(TestLauncher.waitFor { stored() == emptyList<String>() to 0 })
        assertEquals(0, Executors.newSingleThreadExecutor().submit<Int> { dao.getFeedItems(profileId, 2).size }.get())
    }
}
