package common

import android.util.Log

/** Debug-build aids, installed at process start when the app is debuggable. */
object DebugHelper {

    /** [tag]: the logcat tag of the crash reports. */
    class Config(val tag: String = "LauncherDebug")

    private var installed = false

    /** Logs every uncaught exception, with the thread it killed, before the default handler runs. */
    @Synchronized
    fun install(config: Config) {
        if (installed) {
            return
        }
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e(config.tag, "Uncaught exception in thread \"${thread.name}\"", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
