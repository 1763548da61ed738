/*
 * Turns a typed text command into a launcher action. runCommand lowercases the input and strips
 * all whitespace. It then sends commands that contain a dot to runResizeCommand and all others to
 * runSimpleCommand. Both return whether the command was recognised and acted on, and runCommand
 * shows its short toast only then. Resize commands split on dots into a verb and integer arguments
 * and act on the first widget in the item model. Simple commands match the whole string against
 * fixed keywords that call the host's controllers, preferences, purchase model and diagnostics.
 */
package dralalio.launcher.settings

import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import app.purchase.EntryPoint
import app.purchase.OnboardingViewModel
import app.purchase.ReinitItemInfoTask
import app.SystemUtil
import app.purchase.UsageDialogFactory
import app.showRateAppDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.DiagnosticsDumper
import dralalio.launcher.util.IconUploader
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PickerTask
import dralalio.launcher.widget.ResizableWidget
import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Uses the activity for toasts, views and strings, and the host for models, preferences and
 * coroutine launching; it keeps no state of its own between commands.
 */
class SecretCommandHelper(private val activity: HomeActivity, private val launcher: LauncherHost) {

    /**
     * Returns true only when a branch handled the command. For example, " Resize.40.2 " becomes
     * "resize.40.2" and takes the resize path, while "Rate App" becomes "rateapp", matches no
     * keyword and returns false.
     */
    fun runCommand(normalizedCommand: String): Boolean {
        // Locale.ROOT keeps lowercasing independent of the device language, so keywords still
        // match under locales with special casing rules.
        val canonical = normalizedCommand.lowercase(Locale.ROOT)
            .replace(Regex("\\s+"), "")

        // Any dot selects the argument path, so a dotted string that is not a resize verb is
        // rejected there and never tried as a keyword.
        val success = if (canonical.contains(".")) {
            runResizeCommand(canonical)
        } else {
            runSimpleCommand(canonical)
        }

        if (success) {
            Toast.makeText(activity, "\uD83D\uDCA1", Toast.LENGTH_SHORT).show()
        }

        return success
    }

    private fun runResizeCommand(canonical: String): Boolean {
        // split keeps empty pieces, so "resize..5" gives three parts with an empty middle, which
        // then fails toIntOrNull.
        val parts = canonical.split('.')
        when (parts[0]) {
            "resize" -> {
                // Needs exactly a verb, a cell height and a base height. "resize.120.80" sets cell
                // height 120 and base height 80, while "resize.120" returns false before anything
                // changes.
                if (parts.size != 3) return false
                // Both numbers are parsed before any change, so a bad argument leaves the layout
                // untouched.
                val height = parts[1].toIntOrNull() ?: return false
                val baseH = parts[2].toIntOrNull() ?: return false
                // The layout change does not depend on the widget lookup below, so it happens even
                // when no resizable widget exists.
                launcher.layoutController().setCellHeight(height)
                launcher.layoutController().apply()
                // Only the first widget in the model is targeted. An empty list or a failed cast
                // skips the widget step, but the command still counts as handled.
                val selectedWidget = launcher.itemModel.getWidgets().firstOrNull() as? ResizableWidget
                if (selectedWidget != null) {
                    selectedWidget.setBaseHeight(baseH)
                    // The coroutine starts on the main dispatcher after the new base height has
                    // been set on the widget.
                    launcher.launch(Dispatchers.Main, block = CommandCoroutine(selectedWidget))
                }
                launcher.refresh()
                return true
            }
            "resizex" -> {
                // Accepts a width and an optional flag. "resizex.50.l" sets width 50 with start
                // alignment, "resizex.50" or any other third part sets it false, and four or more
                // parts are rejected.
                if (parts.size < 2 || parts.size > 3) return false
                val alignSingleCell = parts.size == 3 && parts[2] == "l"
                // A non-numeric width returns false before the widget is touched.
                val width = parts[1].toIntOrNull() ?: return false
                val selectedWidget = launcher.itemModel.getWidgets().firstOrNull() as? ResizableWidget
                if (selectedWidget != null) {
                    selectedWidget.setWidthPercent(width)
                    selectedWidget.setAlignStart(alignSingleCell)
                    launcher.launch(Dispatchers.Main, block = ParameterizedCommandCoroutine(selectedWidget))
                }
                launcher.refresh()
                return true
            }
        }
        // Reached for any unknown verb, so "foo.1" returns false and no toast appears.
        return false
    }

    private fun runSimpleCommand(canonical: String): Boolean {
        // Matches the whole canonical string. Several cases list aliases, so "order" and
        // "receipts" behave identically, and any other string, including an empty one, falls to
        // false.
        when (canonical) {
            "reiniticons" -> {
                ReinitItemInfoTask(
                    launcher, ReinitItemInfoTask.ReinitializationType.ALL_ICONS)
                launcher.refresh()
                return true
            }

            "ba" -> {
                ReinitItemInfoTask(
                    launcher, ReinitItemInfoTask.ReinitializationType.APP_ALL_PROPERTIES)
                return true
            }

            "folder" -> {
                // Recognised but reports false, so no toast is shown.
                return false
            }

            "legacyshortcuts" -> {
                launcher.fab().legacyShortcuts()
                return true
            }

            "roundicon", "roundicons" -> {
                // Reads the current value from the icon manager and writes its opposite. commit =
                // true writes synchronously before the icon reinitialisation task is created.
                val isRoundIcons = launcher.iconManager.useRoundIcons
                launcher.preferences.edit(commit = true) {
                    putBoolean("dralalio.launcher.key.USE_ROUND_ICONS", !isRoundIcons)
                }
                ReinitItemInfoTask(
                    launcher, ReinitItemInfoTask.ReinitializationType.APP_ICONS)
                launcher.refresh()
                return true
            }

            "bundlecharacters" -> {
                // Defaults to true when the key was never set, so the first use turns bundling
                // off.
                val bundleCharacters = launcher.preferences.getBoolean(SaveSystem.CHARACTER_BUNDLING_KEY, true)
                val toastText = if (bundleCharacters) {
                    activity.getString(R.string.data_saver_payment_button_disabled)
                } else {
                    "Character bundling enabled"
                }
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show()
                run {
                    // Store the new setting and restart once the toast has been shown
                    val restartRunnable = Runnable {
                        launcher.preferences.edit(commit = true) {
                            putBoolean(SaveSystem.CHARACTER_BUNDLING_KEY, !bundleCharacters)
                        }
                        LauncherUtil.restartApp(activity)
                    }
                    // The 2000 ms delay lets the short toast show before the restart. The
                    // preference is written synchronously inside the runnable, so the restarted
                    // app reads the new value.
                    Handler().postDelayed(restartRunnable, 2000)
                }
                return true
            }

            "clearlocation" -> {
                launcher.locationHelper().clear()
                return true
            }

            "screenshot" -> {
                val contentRoot = activity.contentRoot
                // Toggles the overlay: a second "screenshot" command finds the view by id and
                // removes it.
                val existingScreenshotOverlay = contentRoot.findViewById<View>(R.id.screenshot_preview)
                if (existingScreenshotOverlay != null) {
                    contentRoot.removeView(existingScreenshotOverlay)
                } else {
                    val screenshotOverlay = activity.layoutInflater.inflate(
                        R.layout.view_screenshot_preview, contentRoot, false)
                    contentRoot.addView(screenshotOverlay)
                    screenshotOverlay.setOnClickListener {
                        launcher.launch {
                            // A click on the overlay waits 2000 ms in a host coroutine before
                            // creating the picker task.
                            delay(2000)
                            PickerTask(launcher, activity, activity.contentRoot)
                        }
                    }
                }
                launcher.refresh()
                return true
            }

            "mydeviceisrooted" -> {
                launcher.rootChecker().checkRoot()
                return true
            }

            "rate" -> {
                launcher.context.showRateAppDialog()
                return true
            }

            "clearpurchases", "refreshpurchases" -> {
                launcher.purchaseModel.clearPurchases()
                return true
            }

            "ignoreallpurchases" -> {
                launcher.purchaseModel.setIgnorePurchases(false)
                return true
            }

            "ignoreinvalidpurchases" -> {
                launcher.purchaseModel.setIgnorePurchases(true)
                return true
            }

            "orders", "order", "ordernumber", "ordernumbers", "receipt", "receipts", "purchase", "purchases" -> {
                launcher.purchaseModel.showOrders(activity)
                return true
            }

            "pro0" -> {
                launcher.purchaseModel.loadPurchases()
                // Purchases are loaded before the payment dialog opens with no product and an
                // unknown entry point.
                launcher.purchaseModel.showPaymentDialog(null, EntryPoint.UNKNOWN)
                return true
            }

            "onboarding" -> {
                OnboardingViewModel(launcher, true)
                return true
            }

            "restorepurchases", "restore" -> {
                launcher.purchaseModel.restorePurchases(activity)
                return true
            }

            "demo" -> {
                launcher.demoHost().showDemo()
                launcher.refresh()
                return true
            }

            "reinitnotifications" -> {
                // Restarts only when the widget manager reports widgets; otherwise just the
                // refresh runs.
                if (!launcher.widgetManager().isEmpty()) {
                    SystemUtil.restartApp(activity)
                }
                launcher.refresh()
                return true
            }

            "dumpusage" -> {
                // The same dump also runs under the separate keyword "usagedump".
                DiagnosticsDumper.dumpUsage(launcher)
                return true
            }

            "legacycalendar" -> {
                // Defaults to false, so the first use turns direct opening on. Unlike the other
                // toggles, this edit is not committed synchronously.
                launcher.preferences.let {
                    val isOpeningEvents = it.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
                    it.edit {
                        putBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", !isOpeningEvents)
                    }
                }
                launcher.refresh()
                return true
            }

            "suppresssetlauncherprompt" -> {
                launcher.updateChecker.let {
                    // Reads the flag, flips it, then persists it through the checker's own apply
                    // call.
                    val isSuppressLauncherPrompt = it.isSuppressLauncherPrompt()
                    it.setSuppressLauncherPrompt(!isSuppressLauncherPrompt)
                    it.apply()
                }
                launcher.refresh()
                return true
            }

            "dumpne" -> {
                launcher.widgetManager().dumpNotifications()
                launcher.refresh()
                return true
            }

            "ibims1toolbar" -> {
                activity.enableToolbar()
                activity.toolbar().show()
                return true
            }

            "notification", "notifications" -> {
                launcher.widgetManager().reloadNotifications()
                launcher.refresh()
                return true
            }

            "uploadicons" -> {
                IconUploader.uploadIcons(activity, true)
                return true
            }

            "usagedump" -> {
                DiagnosticsDumper.dumpUsage(launcher)
                return true
            }

            "analyticsid" -> {
                // The analytics id is read inside a coroutine on the activity, and a null id is
                // shown as the placeholder text.
                activity.launch {
                    DiagnosticsDumper.dumpLabeled(
                        launcher, activity.getText(R.string.id_analytics),
                        launcher.eventLogger.getAnalyticsId() ?: "[UNKNOWN]")
                }
                launcher.refresh()
                return true
            }

            "installationtoken" -> {
                // getToken(true) forces a fresh token. The listener runs later, so the refresh
                // below happens before the dump, and a failed or empty task gives the placeholder.
                FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(
                    { task ->
                        DiagnosticsDumper.dumpLabeled(
                            launcher, activity.getText(R.string.id_installation_token),
                            (if (task.isSuccessful) task.result?.token else null) ?: "[UNKNOWN]")
                    })
                launcher.refresh()
                return true
            }

            "2020" -> {
                launcher.refresh()
                // The refresh runs before the usage stats dialog is created and shown.
                UsageDialogFactory(launcher).showUsageStatsDialog()
                return true
            }

            else -> return false
        }
    }

    companion object

}
