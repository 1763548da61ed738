package app.purchase

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.edit
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.PackageUtils

/**
 * The integrations with other apps that the settings switch on and off (AppIntegrationsPreferences): the Sesame
 * search. The setting is kept in the launcher's preferences; turning it on needs the Sesame app, whose integration
 * settings are opened so that the user confirms there (first commit: SesameIntegration.enableIntegration).
 */
class Integrations(private val host: LauncherHost) {

    private val context get() = host.context

    private val isSesameInstalled: Boolean
        get() = PackageUtils.isInstalled(context.packageManager, SESAME_PACKAGE)

    /** Whether the Sesame integration is on: switched on and the Sesame app installed. */
    fun isSesameEnabled(): Boolean = host.preferences.getBoolean(KEY_SESAME_ENABLED, false) && isSesameInstalled

    /**
     * The user switched the Sesame [preference] to [enabled]. Returns whether the switch takes the new state: turning
     * it on without the Sesame app shows that it is not available and keeps the switch off.
     */
    fun onSesameToggled(enabled: Boolean, preference: TwoStatePreference): Boolean {
        if (enabled && !isSesameInstalled) {
            ErrorReporter.showUnavailable(context)
            return false
        }
        host.preferences.edit { putBoolean(KEY_SESAME_ENABLED, enabled) }
        if (enabled) {
            val intent = Intent("ninja.sesame.app.action.CONFIG_INTEGRATION")
                .setPackage(SESAME_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ErrorReporter.showActivityNotFound(context)
            }
        }
        host.eventLogger.logEvent(if (enabled) "sesame_enabled" else "sesame_disabled")
        return true
    }

    companion object {
        const val SESAME_PACKAGE = "ninja.sesame.app.edge"
        const val KEY_SESAME_ENABLED = "dralalio.launcher.key.SESAME_INTEGRATION_ENABLED"
    }
}
