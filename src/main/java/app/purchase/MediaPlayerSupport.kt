package app.purchase

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.Observer
import common.Wallpaper
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.notification.DotsController
import dralalio.launcher.notification.NotificationController
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.LauncherUtil

/** What a card of the home page shows ([ClockSource.clockType]), as the media player card names it. */
typealias HsiType = ClockType

/** The media player card's holder: the home list's view type 6 ([HeaderViewHolder]). */
typealias MediaViewHolder = HeaderViewHolder

/** The host, as the media player card reaches it. */
val LauncherHost.app: LauncherHost
    get() = this

/** The theming, as the media player card follows the wallpaper. */
val LauncherHost.themeManager: ThemingManager
    get() = themingManager

/** [observer] hears of each wallpaper the launcher takes, the current one first. */
fun ThemingManager.addListener(observer: Observer<Wallpaper>) {
    @Suppress("UNCHECKED_CAST") // the live data holds the loaded wallpaper, never null
    wallpaperLiveData.observeForever(observer as Observer<Wallpaper?>)
}

fun ThemingManager.removeListener(observer: Observer<Wallpaper>) {
    @Suppress("UNCHECKED_CAST")
    wallpaperLiveData.removeObserver(observer as Observer<Wallpaper?>)
}

/** The id of the media session, which the card keeps. */
val DotsController.ActiveMedia.screenId: Int
    get() = mediaController.sessionToken.hashCode()

/** The notification that the media session's app posted with it (null while the listener has none). */
val DotsController.ActiveMedia.notification: NotificationController?
    get() = NotificationListener.getInstance()?.getTracker()?.runningFlag?.asSequence()
        ?.flatMap { it.items.asSequence() }
        ?.firstOrNull { it.hasMediaSession && it.statusBarNotification.packageName == packageName }

/** The notification carries a picture of what plays (its large icon), which the card shows as artwork. */
fun NotificationController?.prefersArtwork(): Boolean = this?.hasLargeIcon() ?: false

/** The picture of what plays that the notification carries. */
fun NotificationController?.getArtwork(): Drawable? = this?.getLargeIconDrawable()

/** The notification is ongoing: its media plays. */
val NotificationController?.isActive: Boolean
    get() = this != null && (notification.flags and Notification.FLAG_ONGOING_EVENT) != 0

/** A fling over the card removes the notification when it is clearable (or [force]); false when it stays. */
fun NotificationController?.consumeFling(host: LauncherHost, force: Boolean): Boolean = this?.removeFrom(host, force) ?: false

/** Opens the notification's content from [view]; false when there is none or it failed. */
fun NotificationController?.tryOpen(host: LauncherHost, view: View?): Boolean = this?.open(host, view) ?: false

/** The layout runs right to left, so the skip gestures turn round. */
val ImmersiveModeHelper.isEnabled: Boolean
    get() = isRtl()

/** Sends [intent] (with [fillIn]) from [view]; false when there is none or it was cancelled. */
fun LauncherUtil.sendAndLog(context: Context, intent: PendingIntent?, fillIn: Intent?, view: View?): Boolean =
    startPendingIntent(context, view, intent, fillIn)

/** Starts [intent] growing from [view]; false when no activity takes it. */
fun LauncherUtil.startActivityFromView(context: Context, intent: Intent, view: View?): Boolean = try {
    val options = view?.let { ActivityOptions.makeScaleUpAnimation(it, 0, 0, it.width, it.height).toBundle() }
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
    true
} catch (e: ActivityNotFoundException) {
    false
}
