package app.purchase

import common.ForegroundState

/** The home UI's coming to the front and leaving it, as the calendar sheet follows it (host `lifecycle`). */
class HomeLifecycle(foreground: ForegroundState) {
    val homeEvents = HomeEvents(foreground)
}

/**
 * The home UI coming back to the front ([ScrollActionCallback.onStart], with the time) and leaving it
 * ([ScrollActionCallback.onStop]): the calendar sheet reloads its events a while after the user returns home.
 */
class HomeEvents(private val foreground: ForegroundState) {
    interface ScrollActionCallback : ForegroundState.Listener {
        fun onStart(time: Long)

        fun onStop()

        override fun onResumeTick(resumedAt: Long) = onStart(resumedAt)

        override fun onPause() = onStop()
    }

    fun addListener(callback: ScrollActionCallback) = foreground.addListener(callback)

    fun removeListener(callback: ScrollActionCallback) = foreground.removeListener(callback)
}
