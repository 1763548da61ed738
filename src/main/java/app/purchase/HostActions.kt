package app.purchase

import android.os.Handler
import android.os.Looper
import dralalio.launcher.core.LauncherHost

/** Runs actions with the host on the main thread, after the work in progress (e.g. a screen switch) is done. */
class HostActions(private val host: LauncherHost) {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: (LauncherHost) -> Unit) {
        handler.post { action(host) }
    }
}
