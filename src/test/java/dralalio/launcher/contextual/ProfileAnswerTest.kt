package dralalio.launcher.contextual

import android.app.Activity
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ProfileAnswerTest {
    @Test
    fun eachEditorAnswersOnlyWithWhatIsPickedInItAndBackCancels() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail")
        ProfileTesting.fire("5e1f0a7c-93d2-4b8e-b6a1-2c4d8e0f7a31", false, "org.example.mail/org.example.mail.Main")
        assertTrue(TestLauncher.waitFor { Executors.newSingleThreadExecutor().submit<Int> { host.database.feedDao().getAllProfiles().size }.get() == 1 })

        // The first edit: the user picks the profile.
        val first = ProfileTesting.edit("DisableProfileEditActivity")
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(first.get())?.size == 1 })
        ProfileTesting.profileRows(first.get())!!.single().performClick()
        assertTrue(TestLauncher.waitFor { first.get().isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).resultCode)
        first.pause().stop().destroy()

        // The next edit shows the list again; back leaves it without an answer.
        val second = ProfileTesting.edit("DisableProfileEditActivity").get()
        assertTrue(TestLauncher.waitFor { ProfileTesting.profileRows(second)?.size == 1 })
        assertFalse(second.isFinishing)
        second.onBackPressed()
        assertTrue(TestLauncher.waitFor { second.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).resultCode)
        assertNull(shadowOf(second).resultIntent)
    }
}
