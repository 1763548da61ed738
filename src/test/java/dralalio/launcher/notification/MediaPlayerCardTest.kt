package dralalio.launcher.notification

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.MediaPlayerHsi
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
    fun aPlayingSessionShowsThePlayerCardWhoseButtonsReachItsTransportControlsAndWhoseFlingRemovesIt() {
        val activity = HomeUi.openHome()
        val session = MediaSession(app, "player")
        val controller = session.controller
        shadowOf(controller).setPackageName("org.music")
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        shadowOf(controller).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build())
        activity.appComponent().preferences.edit().putBoolean(Notifs.DOTS, true).commit()
        val listener = Notifs.connect()
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        val cover = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888)
        Notifs.post(listener, "org.music", 1, Notifs.builder().setContentTitle("Song").setLargeIcon(cover)
            .setStyle(Notification.MediaStyle().setMediaSession(session.sessionToken)).build())

        val list = activity.findViewById<RecyclerView>(R.id.page_recycler)
        assertTrue(HomeUi.advanceUntil { HomeAfterFirstStart.rowWithText(list, "Song") != null })
        val card = HomeAfterFirstStart.rowWithText(list, "Song")!!
        card.findViewById<View>(R.id.play_btn).performClick()
        card.findViewById<View>(R.id.next_btn).performClick()
        assertEquals(listOf("pause", "next"), HeardTransportControls.calls)
        // the artwork is the notification's large icon (the session's metadata has none)
        assertTrue(HomeUi.advanceUntil { (card.findViewById<ImageView>(R.id.iv_icon).drawable as? BitmapDrawable)?.bitmap?.width == 7 })

        // a fling over the card removes the (clearable) media notification
        activity.appComponent().homeController.getAdapter().getItems().filterIsInstance<MediaPlayerHsi>().single().onFling(0, 2000)
        assertTrue(HomeUi.advanceUntil { listener.activeNotifications.isEmpty() })
    }
}
