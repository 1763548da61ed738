package dralalio.launcher.media

import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import app.purchase.ClockType
import app.purchase.HomeInfoHsi
import app.purchase.add
import dralalio.launcher.TestLauncher
import dralalio.launcher.home.HomeAfterFirstStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class MediaAppsRowTest {
    @Test
    fun withHeadphonesConnectedTheMediaAppsRowStaysLockedWhileUnpaid() {
        val context = RuntimeEnvironment.getApplication()
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        audio.setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()))
        val controller = HomeAfterFirstStart.open("m.example.music" to "m", "a.example.app" to "a")
        val host = controller.get().appComponent()
        assertFalse(host.purchaseModel.pendingPurchase.isEntitled)

        // the music app is one of the media apps (feed 1); the headphones are plugged in and home comes back
        host.feedStore.mediaFeed.add(host.itemModel.getSortedItems().first { it.label == "m.example.music" })
        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        controller.pause().resume()
        TestLauncher.waitFor(2) { false }

        // unpaid, the media-apps row does not follow the headphones and shows nothing: the music app keeps its app card
        val heard = shadowOf(context).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG) }
        assertFalse(heard)
        val cards = host.homeController.getAdapter().getItems().filterIsInstance<HomeInfoHsi>()
        assertTrue(cards.none { it.clockType == ClockType.MUSIC })
        assertEquals(ClockType.NONE, cards.first { it.info.label == "m.example.music" }.clockType)
    }
}
