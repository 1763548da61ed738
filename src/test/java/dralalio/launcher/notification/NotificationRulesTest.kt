package dralalio.launcher.notification

import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import java.util.Calendar
import dralalio.launcher.TestLauncher.app
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper


@RunWith(RobolectricTestRunner::class)
class NotificationRulesTest {
    private fun ago(ms: Long) = RelativeTimeFormatter(app, System.currentTimeMillis() - ms)

    @Test
    fun relativeTimesFollowTheClock() {
        assertEquals("5 min ago", ago(5 * 60_000 + 10_000).text)
        assertEquals("in 2 h", ago(-2 * 3_600_000 - 60_000).text)
        val lateTomorrow = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); add(Calendar.DATE, 1) }
        assertEquals("tomorrow", RelativeTimeFormatter(app, lateTomorrow.timeInMillis).text)
        val fresh = ago(59_500)
        assertEquals("moments ago", fresh.text)
        Thread.sleep(700)
        assertEquals("1 min ago", fresh.text)
    }

    @Test
    fun thePlayingSessionIsTheActiveMedia() {
        val (paused, playing) = listOf("a", "b").map { MediaSession(app, it).controller }
        shadowOf(playing).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(playing).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build())
        Notifs.connect().onActiveSessionsChanged(mutableListOf(paused, playing))
        ShadowLooper.idleMainLooper()
        assertEquals("Song", NotificationListener.instance!!.dotsController.controller!!.mediaDescription!!.title)
    }
}
