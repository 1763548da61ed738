package common

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's home UI coming to the front and leaving it: the home activity reports its resume and pause
 * ([dispatchResume], [dispatchPause]) and the parts that only work while it is in front (the widget host listens for
 * widget updates) follow it.
 */
class ForegroundState {

    interface Listener {
        /** The home UI was resumed at [resumedAt] ([SystemClock.uptimeMillis]). */
        fun onResumeTick(resumedAt: Long)

        fun onPause()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    var isResumed: Boolean = false
        private set

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun dispatchResume() {
        isResumed = true
        val now = SystemClock.uptimeMillis()
        listeners.forEach { it.onResumeTick(now) }
    }

    fun dispatchPause() {
        isResumed = false
        listeners.forEach { it.onPause() }
    }
}
