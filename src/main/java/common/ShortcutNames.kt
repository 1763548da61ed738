package common

import android.content.Context
import android.widget.Toast
import app.purchase.ErrorReporter
import app.purchase.FeedManager
import java.util.concurrent.CopyOnWriteArrayList

/** The names the shortcut manager gives the launcher's types. */
typealias AppItem = app.purchase.AppShortcut
typealias AppKey = app.purchase.ShortcutInfo
typealias HostShortcut = app.purchase.CacheKey
typealias ItemRef = app.purchase.ItemInfoId
typealias LauncherItem = app.purchase.ScreenItem
typealias ItemInstaller = app.purchase.ShortcutChanges
typealias ShortcutResult = app.purchase.ShortcutChanges
/** A Sesame shortcut, as the shortcut manager builds its intent. */
typealias ShortcutKey = ninja.sesame.lib.bridge.v1.SesameShortcut
/** The app a Sesame shortcut is pinned for, if the caller knows it. */
typealias ShortcutCallback = app.purchase.ShortcutInfo?

/** Reports [this] and tells the user that something went wrong. */
fun Throwable.reportError(context: Context) = ErrorReporter.reportError(context, this)

/** A listener of the default feeds [feedIds] (FeedManager); changes of a feed come as the items added and removed. */
abstract class EmptyNotifier(private val feedIds: Array<Int>) : FeedManager.FeedListener {
    override fun supports(feedId: Int): Boolean = feedId in feedIds

    abstract fun onItemsChanged(feedId: Int, previous: List<LauncherItem>, items: List<LauncherItem>, added: Collection<LauncherItem>, removed: Collection<LauncherItem>)

    override fun onItemsChanged(feedId: Int, previous: List<LauncherItem>, items: List<LauncherItem>, added: List<LauncherItem>, removed: List<LauncherItem>) =
        onItemsChanged(feedId, previous, items, added as Collection<LauncherItem>, removed as Collection<LauncherItem>)
}

/** Tells the parts that follow the item model when it has loaded (ItemModel.loadFrom). */
class LauncherEvents {
    interface Listener {
        fun onModelLoaded(l: Long)
        fun onCleared()
        fun onItemsReplaced(removedApps: List<LauncherItem>, removedPackageKeys: List<LauncherItem>, removedUserKeys: List<LauncherItem>)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    @Volatile private var loadedAt: Long? = null

    /** Adds [listener]; if the model has loaded already, it hears of that load at once. */
    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
        loadedAt?.let { listener.onModelLoaded(it) }
    }

    fun modelLoaded(time: Long) {
        loadedAt = time
        listeners.forEach { it.onModelLoaded(time) }
    }
}

/** The messages the shortcut manager shows the user. */
object UserMessages {
    fun showToast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    fun log(e: Throwable) = ErrorReporter.logError(e)
    fun showPinFailed(context: Context) = ErrorReporter.showError(context)
    fun showAppNotFound(context: Context) = ErrorReporter.showNotFound(context)
}
