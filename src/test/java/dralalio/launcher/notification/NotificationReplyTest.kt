package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextMeasurePaint::class])
class NotificationReplyTest {
    @Test
    fun replyFieldAndChipsSendThroughTheRemoteInput() {
        val input = RemoteInput.Builder("reply").setChoices(arrayOf("Yes", "No")).build()
        val reply = PendingIntent.getBroadcast(TestLauncher.app, 0, Intent("REPLY"), PendingIntent.FLAG_MUTABLE)
        val n = Notifs.builder().setContentTitle("Ann").setContentText("Coming?")
            .addAction(Notification.Action.Builder(null, "Reply", reply).addRemoteInput(input).build()).build()
        val panel = openSheet("org.chat", n).first.getShortcutHelper()

        panel.getInputField().setText("On my way")
        panel.getRootView().findViewById<View>(R.id.send).performClick()
        TestLauncher.shownText(panel.getRecyclerView(), "Yes")!!.performClick()
        val sent = shadowOf(TestLauncher.app).broadcastIntents.map { RemoteInput.getResultsFromIntent(it)?.getCharSequence("reply").toString() }
        assertEquals(listOf("On my way", "Yes"), sent)
    }
}
