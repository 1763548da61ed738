package app.purchase

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.os.Process
import androidx.core.content.edit
import dralalio.launcher.core.LauncherApplication
import ninja.sesame.lib.bridge.v1.IntegrationOnComplete
import ninja.sesame.lib.bridge.v1.access.RelayActivity
import java.util.concurrent.ConcurrentHashMap

/** SesameIntegration's log: its errors go to the [ErrorReporter] log. */
object SesameLog {
    @JvmStatic
    fun error(e: Throwable) = ErrorReporter.logError(e, "Sesame")

    @JvmStatic
    fun warn(e: Throwable?, format: String, vararg args: Any?) {
        val message = String.format(format, *args)
        if (e != null) ErrorReporter.logError(e, message) else android.util.Log.w("SesameLog", message)
    }
}

/** What SesameIntegration knows of the Sesame integration: on or off, Sesame's packages, the pending change. */
object IntegrationState {
    @JvmField
    @Volatile
    var enabled: Boolean = false

    @JvmField
    val packages: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @JvmField
    var onComplete: IntegrationOnComplete? = null
}

/** SesameIntegration's settings, kept in the launcher's preferences. */
object PrefsStore {
    private fun prefs(context: Context) = LauncherApplication.getOrCreateComponent(context).preferences

    @JvmStatic
    fun putString(context: Context, key: String, value: String) = prefs(context).edit { putString(key, value) }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit { putBoolean(key, value) }

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean = prefs(context).getBoolean(key, defaultValue)
}

/** The Sesame app's integration provider, and the authority under which the launcher offers shortcut icons to it. */
object IntegrationContract {
    @JvmField
    val CONTENT_URI: Uri = Uri.parse("content://ninja.sesame.app.edge.integration/integration")

    @JvmField
    var iconAuthority: String = ""
}

/** The launcher shortcuts as SesameIntegration hands them to Sesame: icon URIs and relay intents. */
object ShortcutHelper {
    /** One icon URI per shortcut, under [IntegrationContract.iconAuthority]. */
    @JvmStatic
    fun buildIconUris(context: Context, shortcuts: Array<ShortcutInfo>, packageName: String?): Array<String> = shortcuts.map {
        Uri.Builder().scheme("content").authority(IntegrationContract.iconAuthority)
            .appendPath(it.`package`).appendPath(it.id).build().toString()
    }.toTypedArray()

    /** One intent URI per shortcut that has [RelayActivity] start it. */
    @JvmStatic
    fun buildRelayIntents(context: Context, shortcuts: Array<ShortcutInfo>): Array<String> = shortcuts.map {
        Intent("ninja.sesame.lib.bridge.v1.action.RELAY").setClass(context, RelayActivity::class.java)
            .putExtra("relay_type", "shortcutInfo")
            .putExtra("package", it.`package`)
            .putExtra("shortcutId", it.id)
            .toUri(Intent.URI_INTENT_SCHEME)
    }.toTypedArray()

    /** Starts the shortcut a relay intent names; whether it started. */
    @JvmStatic
    fun authorizeRelay(context: Context, relayIntent: Intent): Boolean = try {
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        launcherApps.startShortcut(
            relayIntent.getStringExtra("package")!!, relayIntent.getStringExtra("shortcutId")!!, null, null,
            Process.myUserHandle(),
        )
        true
    } catch (e: RuntimeException) {
        SesameLog.error(e)
        false
    }
}
