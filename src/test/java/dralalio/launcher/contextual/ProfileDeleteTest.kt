package dralalio.launcher.contextual

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileDeleteTest {
    @Test
    fun deletingTheActiveProfileInTheProfileListRemovesItsRowItsTablesAndItsHoldOnHome() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail", "org.example.camera" to "Camera")
        // Tasker applied the setting once (the profile is stored and active: home shows only its app), then the user
        // deletes it in the profile list.
        ProfileTesting.fire("0b9f6f0e-5a7e-4d49-8a43-3c6b2f9e2d11", true, "org.example.mail/org.example.mail.Main")
        val dao = host.database.feedDao()
        fun stored() = Executors.newSingleThreadExecutor().submit<Pair<List<String>, Int>> {
            val profiles = dao.getAllProfiles()
            profiles.map { it.uuid } to profiles.sumOf { dao.getFeedItems(it.id, 2).size }
        }.get()
        assertTrue(TestLauncher.waitFor { stored() == listOf("0b9f6f0e-5a7e-4d49-8a43-3c6b2f9e2d11") to 1 })
        val profileId = Executors.newSingleThreadExecutor().submit<Int> { dao.getAllProfiles().single().id }.get()
        // (The rows show the packages here: the test apps have no labels the launcher can load.)
        assertTrue(TestLauncher.waitFor { ProfileTesting.homeLabels(host) == listOf("org.example.mail") })

        val activity = ProfileTesting.edit("DisableProfileEditActivity").get()
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(activity)?.size == 1 })
        ProfileTesting.profileRows(activity)!!.single().findViewById<View>(R.id.delete_btn).performClick()

        assertTrue(TestLauncher.waitFor { stored() == emptyList<String>() to 0 })
        assertEquals(0, Executors.newSingleThreadExecutor().submit<Int> { dao.getFeedItems(profileId, 2).size }.get())
        assertEquals(0, ProfileTesting.profileRows(activity)?.size)
        assertTrue(TestLauncher.waitFor { ProfileTesting.homeLabels(host).containsAll(listOf("org.example.mail", "org.example.camera")) })
    }
}
