/*
 * Decides how the launcher's lock-screen action runs and carries it out, either through a root
 * shell command (the workaround) or through LockScreenService. Two preference values are cached in
 * fields, read once at construction and refreshed by onSharedPreferenceChanged. toggleWorkaround
 * only writes the preference and relies on that listener to update the field, while
 * determineUseWorkaroundAutomatically sets the field and then persists it. tryLock reads the
 * cached fields and the purchase state to pick a path, and falls back to dialogs that send the
 * user to accessibility settings or explain the workaround.
 */
package dralalio.launcher.lock_screen

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import com.topjohnwu.superuser.Shell
import common.ErrorReporter
import app.purchase.PurchaseModel
import app.purchase.addLaunchFlags
import app.purchase.withSettingsFragment
import common.ViewUtils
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

        /**
         * Runs once, on first use of the companion, and configures the shell only when
         * FeatureFlags.supportsRoot is false.
         */
        init {
            if (!rootAvailable) {
                Shell.Config.setFlags(Shell.FLAG_REDIRECT_STDERR)
                Shell.Config.verboseLogging(false)
            }
        }

        val isRootAvailable: Boolean
            get() = rootAvailable

        /** Whether the lock action works without root (accessibility lock, see [isRootAvailable]); FeaturesScreen. */
        fun isActive(): Boolean = isRootAvailable
    }

    /**
     * Cached copies of the two preference keys; both read as false when the key is unset.
     */
    private var actionEnabled: Boolean = readActionEnabled()
    private var useWorkaround: Boolean = readUseWorkaround()

    init {
        // From here on, any write to the two keys, including the writes this class makes, updates
        // the cached fields.
        launcherHost.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Returns false when the action is off, unpurchased, or neither path applies; otherwise it
     * returns true even if locking later fails, since failures are handled by dialogs or error
     * reports.
     */
    fun tryLock(): Boolean {
        if (!actionEnabled || !environment.pendingPurchase.isPurchased) return false

        if (useWorkaround) {
            // The shell call completes asynchronously, so tryLock has already returned true by the
            // time shown is known; a false result opens one of two dialogs depending on
            // isRootAvailable.
            launcherHost.also { launcher ->
                launcher.launch {
                    // Sends the power key event through the shell.
                    val shown = suspendCoroutine<Boolean> { continuation ->
                        Shell.su("input keyevent 26").submit(LockResultCallback(continuation))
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
            // A null instance means the service is not running: if accessibility lists it as
            // enabled the workaround dialog is shown, otherwise the user is asked to enable it.
            val lockService = LockScreenService.getInstance()
            if (lockService == null) {
                if (isAccessibilityServiceEnabled()) {
                    showWorkaroundDialog()
                } else {
                    showEnableLockDialog()
                }
            } else if (!lockService.lockScreen()) {
                // A false result from lockScreen is treated as a disconnected service and
                // reported.
                ErrorReporter.reportServiceDisconnected(launcherHost.context)
            }
            return true
        }

        return false
    }

    /**
     * toggleWorkaround only writes the preference, so this callback is what actually flips
     * useWorkaround.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED" ->
                actionEnabled = readActionEnabled()

            "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND" ->
                useWorkaround = readUseWorkaround()
        }
    }

    /**
     * Chooses the workaround in priority order: isRootAvailable forces it off, an enabled action
     * forces it on, and otherwise it follows whether any listed package is installed. For example,
     * with isRootAvailable false, the action disabled and only the first package present, it
     * becomes true.
     */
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

            // Each lookup goes through the PackageManager, so the checks run on the IO dispatcher;
            // any stops at the first installed package.
            val packagesExist = withContext(Dispatchers.IO) {
                rootPackages.any { isPackageInstalled(it) }
            }

            if (packagesExist != useWorkaround) {
                useWorkaround = packagesExist
            }
        }
        // Kept for the next start, which reads the workaround from the preferences.
        launcherHost.preferences.edit { putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", useWorkaround) }
    }

    private fun readActionEnabled() =
        launcherHost.preferences.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)

    private fun readUseWorkaround() =
        launcherHost.preferences.getBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", false)

    /**
     * True when isRootAvailable holds or the cached workaround flag is on; isAvailable simply
     * delegates here.
     */
    fun isRootOrWorkaround(): Boolean =
        LockScreenManager.isRootAvailable || useWorkaround

    /** Whether the lock action can be offered: the accessibility lock works here, or the root-shell workaround is on. */
    fun isAvailable(): Boolean = isRootOrWorkaround()

    /** Asks the root shell for access; with root the power-key workaround goes on, without it the user is shown the accessibility way. */
    fun checkRoot() {
        launcherHost.launch {
            // The probe command's outcome, as delivered through LockResultCallback, is taken as
            // whether root access exists.
            val rooted = suspendCoroutine<Boolean> { continuation ->
                Shell.su("id").submit(LockResultCallback(continuation))
            }
            if (rooted) {
                // Only switches the workaround on; an already-on workaround is left alone, since
                // toggleWorkaround would switch it off.
                if (!useWorkaround) toggleWorkaround()
            } else {
                showEnableLockDialog()
            }
        }
    }

    /**
     * Writes the negation of the cached value; the field itself changes only when the listener
     * runs.
     */
    fun toggleWorkaround() {
        launcherHost.preferences.edit {
            putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !useWorkaround)
        }
    }

    private fun isAccessibilityServiceEnabled() = LauncherUtil.isComponentEnabledInSetting(
        launcherHost.context, LockScreenService::class.java, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    )

    /**
     * The positive button turns the workaround off if it is on, then opens accessibility settings
     * only when LockScreenService is not yet enabled there.
     */
    private fun showEnableLockDialog() {
        launcherHost.dialogManager.show { builder ->
            builder.setButtons(checkboxText = launcherHost.context.getText(R.string.dialog_lock_screen_enable_accessibility_restart_checkbox))
            builder.setCheckboxIconRes(R.drawable.dont_kill_preferences, checkedByDefault = false)
            builder.setTitleRes(R.string.dialog_lock_screen_enable_accessibility_title)
            builder.setPositiveButtonRes(R.string.rewarded_allow) { _, view ->
                if (useWorkaround) {
                    toggleWorkaround()
                }
                if (!isAccessibilityServiceEnabled()) {
                    launchAccessibilitySettings(view)
                }
            }
        }
    }

    private fun showAccessibilityDialog() {
        launcherHost.dialogManager.show(OlderAndroidLockDialog)
    }

    private fun showWorkaroundDialog() {
        launcherHost.dialogManager.show(DontKillMyAppDialog(launcherHost.context))
    }

    /** Whether [packageName] is installed (for the current user). */
    private fun isPackageInstalled(packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for an absent package, which maps to false;
        // the returned info is not used.
        launcherHost.context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun launchAccessibilitySettings(view: View?) {
        val context = launcherHost.context
        // The service's flattened component name is handed to withSettingsFragment together with
        // the intent.
        val service = ComponentName(context, LockScreenService::class.java).flattenToString()
        val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        withSettingsFragment(intent, service)
        addLaunchFlags(intent)
        // Source bounds and options come from the view when present; a null view falls back to
        // default options.
        if (view != null) {
            intent.sourceBounds = ViewUtils.getScreenBounds(view)
        }

        val options = ActivityOptionsHelper.fromView(view)
            ?: ActivityOptionsHelper.defaultOptions(context)

        // A missing settings screen is only logged, while any other failure is reported.
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.logActivityNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.reportError(context, e)
        }
    }
}
