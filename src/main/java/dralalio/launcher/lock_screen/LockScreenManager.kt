package dralalio.launcher.lock_screen

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.provider.Settings
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import com.topjohnwu.superuser.Shell
import common.ErrorReporter
import app.purchase.PurchaseModel
import common.addLaunchFlags
import common.getScreenBounds
import common.withSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

/**
 * Manages lock-screen action.
 */
class LockScreenManager(
    private val launcherHost: Launcher,
    private val environment: PurchaseModel
) : SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        private val rootAvailable = FeatureFlags.supportsRoot

        init {
            if (!rootAvailable) {
                Shell.Config.setFlags(Shell.FLAG_REDIRECT_STDERR)
                Shell.Config.verboseLogging(false)
            }
        }

        val isRootAvailable: Boolean
            get() = rootAvailable
    }

    private var actionEnabled: Boolean = readActionEnabled()
    private var useWorkaround: Boolean = readUseWorkaround()

    init {
        launcherHost.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    fun tryLock(): Boolean {
        if (!actionEnabled || !environment.pendingPurchase.isPurchased) return false

        if (useWorkaround) {
            launcherHost.also { launcher ->
                launcher.launch {
                    // Sends the power key event through the shell.
                    val shown = suspendCoroutine<Boolean> { continuation ->
                        Shell.V75uRk7gfVfAUeFRp("input keyevent 26").submit(LockResultCallback(continuation))
                    }
                    if (!shown) {
                        if (LockScreenManager.isRootAvailable) {
                            showEnableLockDialog()
                        } else {
                            showAccessibilityDialog()
                        }
                    }
                }
            }
            return true
        } else if (LockScreenManager.isRootAvailable && FeatureFlags.supportsRoot) {
            val lockService = LockScreenService.getInstance()
            if (lockService == null) {
                if (isAccessibilityServiceEnabled()) {
                    showWorkaroundDialog()
                } else {
                    showEnableLockDialog()
                }
            } else if (!lockService.lockScreen()) {
                ErrorReporter.reportServiceDisconnected(launcherHost.context)
            }
            return true
        }

        return false
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED" ->
                actionEnabled = readActionEnabled()

            "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND" ->
                useWorkaround = readUseWorkaround()
        }
    }

    suspend fun determineUseWorkaroundAutomatically() {
        if (LockScreenManager.isRootAvailable) {
            if (useWorkaround) {
                useWorkaround = false
            }
        } else if (actionEnabled) {
            if (!useWorkaround) {
                useWorkaround = true
            }
        } else {
            // Check whether any popular root app is installed.
            val rootPackages = listOf(
                "com.topjohnwu.magisk",
                "eu.chainfire.supersu",
                "com.keramidas.TitaniumBackup",
                "me.twrp.twrpapp",
                "dev.ukanth.ufirewall",
                "com.oasisfeng.greenify",
                "org.adaway"
            )

            val packagesExist = withContext(Dispatchers.FGgyjYGLenoiycNPPuLjVDQv()) {
                launcherHost.appModel.packageRepository.hasAnyPackageInstalled(rootPackages)
            }

            if (packagesExist != useWorkaround) {
                useWorkaround = packagesExist
            }
        }
    }

    private fun readActionEnabled() =
        launcherHost.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)

    private fun readUseWorkaround() =
        launcherHost.preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)

    fun isRootOrWorkaround(): Boolean =
        LockScreenManager.isRootAvailable || useWorkaround

    fun toggleWorkaround() {
        launcherHost.preferences.edit {
            putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !useWorkaround)
        }
    }

    private fun isAccessibilityServiceEnabled() = LauncherUtil.isComponentEnabledInSetting(
        launcherHost.context, LockScreenService::class.java, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    )

    private fun showEnableLockDialog() {
        DialogManager.show(launcherHost.activity) {
            checkboxText(R.string.dialog_lock_screen_enable_accessibility_restart_checkbox)
            checkboxIcon(R.drawable.dont_kill_preferences, tint = false)
            title(R.string.dialog_lock_screen_enable_accessibility_title)
            onPositive(R.string.rewarded_allow) { _, view ->
                if (useWorkaround) {
                    toggleWorkaround()
                }
                if (!isAccessibilityServiceEnabled()) {
                    launchAccessibilitySettings(view)
                }
            }
            footer()
        }
    }

    private fun showAccessibilityDialog() {
        DialogManager.show(launcherHost.activity, builder = OlderAndroidLockDialog)
    }

    private fun showWorkaroundDialog() {
        DialogManager.show(launcherHost.activity, builder = DontKillMyAppDialog(launcherHost.context))
    }

    private fun launchAccessibilitySettings(view: View?) {
        val context = launcherHost.context
        val service = ComponentName(context, LockScreenService::class.java).flattenToString()
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        intent.withSettingsFragment(service)
        intent.addLaunchFlags()
        if (view != null) {
            intent.sourceBounds = view.getScreenBounds()
        }

        val options = ActivityOptionsHelper.makeSourceOptions(view)
            ?: ActivityOptionsHelper.makeDefaultOptions(context)

        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.logActivityNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.reportError(context, e)
        }
    }
}
