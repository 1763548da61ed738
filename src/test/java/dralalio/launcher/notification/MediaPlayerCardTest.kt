package dralalio.launcher.notification

import android.app.Notification
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.TestLauncher.app
import dralalio.launcher.home.HomeAfterFirstStart
import dralalio.launcher.ui.HomeUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The session's transport controls as its app hears them (Robolectric's session binder drops them). */
@Implements(MediaController.TransportControls::class)
class HeardTransportControls {
    @Implementation fun play() { calls += "play" }
    @Implementation fun pause() { calls += "pause" }
    @Implementation fun skipToNext() { calls += "next" }
    @Implementation fun skipToPrevious() { calls += "previous" }
    companion object { val calls = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HeardTransportControls::class])
class MediaPlayerCardTest {
    @Test
    fun aPlayingSessionShowsThePlayerCardWhoseButtonsReachItsTransportControls() {
        val activity = HomeUi.openHome()
        val session = MediaSession(app, "player")
        val controller = session.controller
        shadowOf(controller).setPackageName("org.music")
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build())
        val listener = Notifs.connect()
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        Notifs.post(listener, "org.music", 1, Notifs.builder().setContentTitle("Song")
            .setStyle(Notification.MediaStyle().setMediaSession(session.sessionToken)).build())

        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil { HomeAfterFirstStart.rowWithText(list, "Song") != null })
        val card = HomeAfterFirstStart.rowWithText(list, "Song")!!
        card.findViewById<View>(R.id.play_btn).performClick()
        card.findViewById<View>(R.id.next_btn).performClick()
        assertEquals(listOf("pause", "next"), HeardTransportControls.calls)
    }
}
