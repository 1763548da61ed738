/*
 * Application entry point that boots and shares one LauncherHost for the whole process. onCreate
 * initializes Firebase, turns on debug tooling and StrictMode in debuggable builds, and then calls
 * init to create a BootManager. The first call to getOrCreateComponent runs that boot blocking,
 * stores the host and drops the BootManager. Later calls return the stored host, and onTerminate
 * releases it.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import common.DebugHelper
import app.purchase.applyStrictPolicy

class LauncherApplication : Application(), Configuration.Provider {
    companion object {
        /**
         * Debug toggle driven by ApplicationInfo.FLAG_DEBUGGABLE, read when the application is created.
         */
        private var isDebuggable = false

        /**
         * Volatile so the unlocked first read in getOrCreateComponent sees a host stored by
         * another thread.
         */
        @Volatile
        private var component: LauncherHost? = null
        private var instance: BootManager? = null
        private var isInitialized = false

        fun isDebugMode() = LauncherApplication.isDebuggable

        /**
         * Double-checked locking means only one thread boots. init and this block lock the same
         * companion monitor, so the nested init call re-enters it.
         */
        fun getOrCreateComponent(context: Context): LauncherHost =
            LauncherApplication.component ?: synchronized(this) {
                LauncherApplication.component ?: run {
                    init(context)
                    val c = instance!!.runBootBlocking()
                    LauncherApplication.component = c
                    // isInitialized stays true, so init will not create a second BootManager.
                    instance = null
                    c
                }
            }

        /** The launcher's host, booted if needed, as the views built from XML reach it (CustomTextView). */
        fun component(context: Context): LauncherHost = getOrCreateComponent(context)

        @Synchronized
        fun init(context: Context) {
            if (isInitialized) return
            // On the first init, no BootManager may already exist.
            require(instance == null)
            instance = BootManager(context)
            isInitialized = true
        }
    }

    private fun setupDebugMode() {
        isDebuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Release builds skip the debug helper and StrictMode.
        if (!isDebuggable) {
            return
        }

        DebugHelper.install(DebugHelper.Config())

        enableStrictMode()
    }

    private fun enableStrictMode() {
        // Reports every thread violation except disk reads and writes, with a log entry and a
        // dialog.
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .permitDiskReads()
                .permitDiskWrites()
                .penaltyLog()
                .penaltyDialog()
                .build()
        )
        val builder = StrictMode.VmPolicy.Builder()
        // The VM policy's checks come from applyStrictPolicy, and its violations are only logged.
        applyStrictPolicy(builder)
        StrictMode.setVmPolicy(
            builder
                .penaltyLog()
                .build()
        )
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // Runs before init, so isDebuggable is set before the BootManager exists.
        setupDebugMode()
        init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Safe call, because the host may never have been booted.
        component?.release()
        component = null
    }

    /** WorkManager (the custom-icon upload, CustomIconUploadWorker) starts on first use, with its default settings. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
