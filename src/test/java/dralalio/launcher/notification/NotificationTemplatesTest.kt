package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.service.notification.NotificationListenerService.Ranking
import dralalio.launcher.TestLauncher.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationTemplatesTest {
    private fun parsed(n: Notification): NotificationContentParser {
        val sbn = Notifs.sbn("org.mail", 1, n)
        val ranking = Ranking().also { Notifs.rankings(sbn).getRanking(sbn.key, it) }
        return NotificationItem(app, sbn, NotificationRanking(sbn, ranking)).getParsedContent()
    }

    @Test
    fun bigTextAndInboxShowTheirWholeTextWithAtMostThreeActions() {
        val intent = PendingIntent.getActivity(app, 0, Intent("org.mail.OPEN"), PendingIntent.FLAG_IMMUTABLE)
        val big = Notifs.builder().setContentText("short")
            .setStyle(Notification.BigTextStyle().bigText("The whole long text").setSummaryText("2 more"))
        repeat(5) { big.addAction(Notification.Action.Builder(null, "A$it", intent).build()) }
        val bigText = parsed(big.build())
        // the summary line is left out where the platform shows messaging (FeatureFlags.isMessaging)
        assertEquals("The whole long text", bigText.getContentText().toString())
        assertEquals(listOf("A0", "A1", "A2"), bigText.actions2.map { it.label.toString() })

        val inbox = parsed(Notifs.builder().setContentText("2 mails")
            .setStyle(Notification.InboxStyle().addLine("one").addLine("").addLine("two")).build())
        assertEquals("one\n\ntwo", inbox.getContentText().toString())
    }
}
