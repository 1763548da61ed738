package app.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the parts of the launcher that follow the home UI about its minute ticks and the end of its activity.
 * The clock's TIME_TICK broadcast is received while at least one callback is registered.
 */
class ScrollActions(private val context: Context) {

    interface ScrollActionCallback {
        /** A minute passed; [time] is the current time in milliseconds. */
        fun onTick(time: Long) {}

        /** The home activity was destroyed. */
        fun onHostDestroyed() {}

        /** A gesture or a view asks for [type] (e.g. to peek or hide the status bar); the part that can do it acts. */
        fun onScrollAction(type: ScrollActionType) {}

        /** A running scroll was cancelled ([ScrollActionType.SCROLL_CANCEL] or SCROLL_RECYCLER_VIEW_CANCEL). */
        fun onScrollActionCancelled() {}
    }

    private val callbacks = CopyOnWriteArrayList<ScrollActionCallback>()

    private val tickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dispatchTick(System.currentTimeMillis())
        }
    }

    fun addCallback(callback: ScrollActionCallback) {
        if (callbacks.addIfAbsent(callback) && callbacks.size == 1) {
            context.registerReceiver(tickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        }
    }

    fun removeCallback(callback: ScrollActionCallback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            context.unregisterReceiver(tickReceiver)
        }
    }

    fun dispatchTick(time: Long) {
        callbacks.forEach { it.onTick(time) }
    }

    /** Asks the registered parts to carry out [type]. */
    fun dispatch(type: ScrollActionType) {
        val cancel = type == ScrollActionType.SCROLL_CANCEL || type == ScrollActionType.SCROLL_RECYCLER_VIEW_CANCEL
        callbacks.forEach {
            it.onScrollAction(type)
            if (cancel) it.onScrollActionCancelled()
        }
    }

    /** The name the swipe gestures use for [dispatch]. */
    fun performAction(type: ScrollActionType) = dispatch(type)

    fun dispatchHostDestroyed() {
        callbacks.forEach { it.onHostDestroyed() }
    }

    companion object {
        /** Carries out a scroll [type] on [list] (the home list; nothing while there is none). */
        fun scroll(list: RecyclerView?, type: ScrollActionType) {
            when (type) {
                ScrollActionType.SCROLL_TO_TOP -> list?.scrollToPosition(0)
                ScrollActionType.SMOOTH_SCROLL_TO_TOP -> list?.smoothScrollToPosition(0)
                else -> {} // the other actions are not scrolls of a list
            }
        }

        /** The name the widget's resize handles use for [scroll]. */
        fun scrollTo(list: RecyclerView?, type: ScrollActionType) = scroll(list, type)
    }
}
