package dralalio.launcher.icon

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.edit
import androidx.work.WorkManager
import app.niagaralauncher.CustomIconServer
import app.purchase.ItemInfoId
import dralalio.launcher.TestLauncher
import dralalio.launcher.util.IconUploader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class CustomIconUploadWorkerTest {
    @Test
    fun theUploadSendsTheCustomIconRowsOnlyWithAnalyticsOnAndMarksThemUploaded() {
        // the device is online (the work waits for a validated network)
        val cm = TestLauncher.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        CustomIconServer.start().use { server ->
            val host = TestIconPacks.openHome("org.example.mail" to "Mail").appComponent()
            val mail = host.itemModel.getItems().first()
            val icons = host.database.customIconDao()
            TestIconPacks.db(host) { icons.submitIcon(ItemInfoId(mail.itemInfoId.itemId, 0), "org.example.pack", "mail_alt", byteArrayOf(1), 0, "~none~") }
            host.preferences.edit { putString(CustomIconUploadWorker.KEY_SERVER_URL, server.baseUrl) }

            // analytics off: the work runs and sends nothing
            IconUploader.uploadIcons(TestLauncher.app, true)
            assertTrue(TestLauncher.waitFor { uploadFinished() })
            assertEquals(emptyList<String>(), server.received)
            assertEquals(1, TestIconPacks.db(host) { icons.getIconPacks() }.size)

            host.preferences.edit { putBoolean("dralalio.launcher.key.ANALYTICS", true) }
            IconUploader.uploadIcons(TestLauncher.app, true)
            assertTrue(TestLauncher.waitFor { TestIconPacks.db(host) { icons.getIconPacks() }.isEmpty() })
            assertTrue(TestLauncher.waitFor { uploadFinished() })
            assertEquals(1, server.received.size)
            val sent = server.received.single()
            assertTrue(sent, sent.contains("\"org.example.mail\"") && sent.contains("\"org.example.pack\"") && sent.contains("\"mail_alt\""))
        }
    }

    private fun uploadFinished() =
        WorkManager.getInstance(TestLauncher.app).getWorkInfosForUniqueWork("custom_icon_upload").get().all { it.state.isFinished }
}
