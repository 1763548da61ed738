package dralalio.launcher.contextual

import dralalio.launcher.TestLauncher
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileFireTest {
    @Test
    fun theFireSettingEnablesTheProfileAndTheHomeListFollowsItsAppsUntilItIsDisabled() {
        val host = ProfileTesting.startWithApps("org.example.mail" to "Mail", "org.example.camera" to "Camera", "org.example.maps" to "Maps")
        // (The rows show the packages here: the test apps have no labels the launcher can load.)
        val all = listOf("org.example.mail", "org.example.camera", "org.example.maps")
        assertTrue(TestLauncher.waitFor { ProfileTesting.homeLabels(host).containsAll(all) })

        fun fire(enable: Boolean) = ProfileTesting.fire("7d3c1a52-2f51-4c4e-9a55-0c2b8e6f4a10", enable,
            "org.example.maps/org.example.maps.Main", "org.example.mail/org.example.mail.Main")

        fire(true)
        assertTrue(TestLauncher.waitFor { ProfileTesting.homeLabels(host) == listOf("org.example.maps", "org.example.mail") })
        fire(false)
        assertTrue(TestLauncher.waitFor { ProfileTesting.homeLabels(host).containsAll(all) })
    }
}
