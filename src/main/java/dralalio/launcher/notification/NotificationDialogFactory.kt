/*
 * Builds a chain of dialogs that walk the user through notification dots, notification listener
 * access and background restrictions. Most of these dialogs' second buttons lead back to the
 * power-saver warning. Every dialog goes through DialogManager.show on the owner's activity and
 * reads or writes state only through the shared NotificationSettings, logging choices to the
 * owner's event logger. The notification-access dialog fills a fake notification preview
 * asynchronously: it searches installed apps on the IO dispatcher for the first listed messenger,
 * loads its icon, then fades the preview in and swaps in formatted text. ManufacturerUrl maps the
 * device manufacturer to a page path.
 */
package dralalio.launcher.notification

import android.os.Build
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.purchase.ItemInfo
import app.purchase.ShortcutModel
import app.purchase.ToastHelper
import app.purchase.awaitAnimationEnd
import app.purchase.resolve
import dralalio.launcher.R
import dralalio.launcher.core.AppContext
import dralalio.launcher.core.Launcher
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.Animations
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.UrlUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the settings and owner shared by every dialog it shows; owner supplies the activity,
 * context, event logger and coroutine scope.
 */
internal class NotificationDialogFactory(
    internal val settings: NotificationSettings,
    internal val owner: Launcher,
) {

    /**
     * Read once at construction and used for string lookups and for opening settings screens.
     */
    internal val context = owner.context

    /**
     * The positive label depends on whether dots are on when the dialog is built, but pressing it
     * always turns dots off and logs the action as declined (false).
     */
    internal fun showPowerSaverDialog() {
        DialogManager.show(owner.activity) {
            setTitle(R.string.alert_title_power_saver_warning)
            setMessage(R.string.alert_msg_power_saver_warning)
            val allowDots = settings.isDotsEnabled()
            setPositiveButtonRes(
                positiveDisplayTxtId = if (allowDots) R.string.S_yes else R.string.S_no,
            ) { dialog, _ ->
                settings.setDotsPreference(dialog.appContext, false)
                owner.eventLogger.logNotificationDialogAction(false)
            }
            setNegativeButtonRes(
                if (allowDots) R.string.S_continue else R.string.S_okay
            ) { _, _ ->
                owner.eventLogger.logNotificationDialogNeutral()
                // Moves forward to the access dialog, whose second button returns here, so the two
                // can alternate until the user chooses otherwise.
                showNotificationAccessDialog()
            }
        }
    }

    internal fun invokePowerSaverDialog() {
        DialogManager.show(owner.activity) {
            setTitle(R.string.alert_title_background_restricted)
            setMessage(R.string.alert_msg_background_restricted)
            // The content callback does nothing; the layout is shown unchanged.
            setContent(R.layout.dialog_background_restricted) { _, _ -> }
            setNegativeButtonRes(R.string.S_settings) { dialog, view ->
                enableDots(dialog.appContext, view)
            }
            // The false argument is the purchase flag, as named in the access dialog's matching
            // call; this button returns to the power-saver warning.
            setNegativeButton(false) { _, _ ->
                showPowerSaverDialog()
            }
        }
    }

    /**
     * Turns dots on for [item]; if no listener is available, lets [NotificationSettings] handle that first.
     */
    internal fun enableDots(item: AppContext, view: View) {
        // The preference is stored before the listener check, so dots stay on even if the user
        // leaves listener settings without granting access.
        settings.setDotsPreference(item, true)
        if (!settings.isListenerAvailable()) {
            // Listener settings are opened only when no listener is available; the action is
            // logged as accepted either way.
            NotificationSettings.openListenerSettings(context, view)
        }
        owner.eventLogger.logNotificationDialogAction(true)
    }

    /**
     * Asks for badging permission; the authorize button opens badging settings through the
     * dialog's launcher context and logs a fixed event name.
     */
    fun invokeShowAccessDialog() {
        DialogManager.show(owner.activity) {
            setTitle(R.string.msngr_title_ask_permission)
            setMessage(R.string.msngr_msg_ask_permission)
            setNegativeButtonRes(R.string.S_authorize) { dialog, view ->
                NotificationSettings.openBadgingSettings(dialog.launcher.context, view)
                owner.eventLogger.logEvent("notif_badging_dialog_positive")
            }
            setNegativeButton(false) { _, _ ->
                showPowerSaverDialog()
            }
        }
    }

    fun launchCheck() {
        // Runs OpenDumpHistoryCoroutine on the owner's coroutine scope, giving it this factory.
        owner.launch(block = OpenDumpHistoryCoroutine(this))
    }

    /**
     * Explains background app killing and offers the dontkillmyapp.com page for this device's brand.
     */
    fun showBackgroundKillDialog() {
        // Computed before the dialog is built, so the open button uses this fixed string.
        val url = ManufacturerUrl.buildUrl()
        // Joins three strings on separate lines with the note in parentheses; the site string
        // takes the site name and the app name as format arguments.
        val message = StringBuilder().append(context.getString(R.string.dkma_msg)).append('\n')
            .append(context.getString(R.string.dkma_site, "dontkillmyapp.com", context.getString(R.string.app_name)))
            .append('\n').append('(')
            .append(context.getString(R.string.dkma_note)).append(')')
        DialogManager.show(owner.activity) {
            setTitle(R.string.dkma_title)
            setMessage(message)
            setNegativeButtonRes(R.string.dkma_open) { dialog, _ ->
                UrlUtil.openUrl(dialog.launcher.context, url, null)
            }
            setNegativeButton(false) { _, _ ->
                showPowerSaverDialog()
            }
        }
    }

    /**
     * Returns the first installed app matching the messenger list below, checked in list order.
     */
    suspend fun searchForMessengerItemInfo(shortcutModel: ShortcutModel): ItemInfo? {
        // Order decides the result: when several listed apps are installed, the one nearest the
        // top of this list is returned.
        val names = arrayListOf(
            "org.telegram.messenger",
            "com.whatsapp",
            "com.discord",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.android.mms",
            "com.facebook.mlite",
            "com.facebook.orca",
            "com.google.android.gm",
        )
        // Installed apps are loaded off the main thread by InstalledAppsLoader, which receives the
        // shortcut model.
        val items = withContext(Dispatchers.IO, InstalledAppsLoader(shortcutModel))
        var item: ItemInfo? = null
        for (name in names) {
            // Matches on the package name in each item's userHandle.
            item = items.find { it.userHandle.packageName == name }
            if (item != null) {
                break
            }
        }
        // Null when no listed package is installed.
        return item
    }

    fun showNotificationAccessDialog() {
        DialogManager.show(owner.activity) {
            setTitle(R.string.notif_title_ask_permission)
            // The message is assembled from three string resources through resolve.
            val compat = context.resolve(
                R.string.S_if_it_doesnt_work,
                R.string.D_notif_msg_listener_disabled,
                R.string.D_notif_dots_instruction
            )
            setMessage(compat)
            // Read once when the dialog is built; it only picks the button label below.
            val dotsEnabled = settings.isDotsEnabled()
            setContent(R.layout.fragment_fake_notification) { dialog, view ->
                val item = view.findViewById<ViewGroup>(R.id.placeholder_dots).also { root ->
                    root.alpha = 0f
                }
                val title = item.findViewById<TextView>(R.id.title)
                val notification = item.findViewById<AppCompatTextView>(R.id.notification)
                val icon = item.findViewById<ImageView>(R.id.icon)
                val status = item.findViewById<View>(R.id.status)
                // The notification line and status stay hidden until the preview has faded in.
                notification.visibility = View.GONE
                status.visibility = View.GONE
                // Fills the fake notification with a real messenger, then fades it in
                dialog.launch {
                    // The found item is kept in an AtomicReference so
                    // NotificationAccessDialogCoroutine can read it while loading the icon on the
                    // IO dispatcher.
                    val lookup = AtomicReference<ItemInfo?>()
                    lookup.set(searchForMessengerItemInfo(dialog.appContext.itemModel))
                    // Without a matching messenger the preview keeps alpha 0 and never appears.
                    if (lookup.get() == null) {
                        return@launch
                    }
                    val drawable = withContext(Dispatchers.IO, NotificationAccessDialogCoroutine(lookup))
                    icon.setImageDrawable(drawable)
                    title.text = lookup.get()!!.title
                    // Waits 400 ms before the fade-in starts.
                    delay(400)
                    Animations.fadeIn(item).awaitAnimationEnd()
                    // Starts a transition on the dialog container, so the title change and the
                    // views made visible below animate instead of jumping.
                    TransitionManager.beginDelayedTransition(dialog.container)
                    // The title becomes the app's name formatted with a relative-time text for the
                    // current moment.
                    title.text = dialog.launcher.resolve(
                        R.string.msngr_name_format,
                        item = lookup.get()!!.title,
                        operand = RelativeTimeFormatter(dialog.launcher.context, System.currentTimeMillis()).text
                    )
                    notification.visibility = View.VISIBLE
                    status.visibility = View.VISIBLE
                    notification.text = dialog.launcher.resolve(
                        R.string.msngr_name_format,
                        R.string.bounce_title,
                        R.string.bounce_message,
                    )
                }
            }
            // Label choice: with no listener available it shows the background-restricted title;
            // with a listener but dots off, S_okay; otherwise S_continue.
            setNegativeButtonRes(
                when {
                    !settings.isListenerAvailable() -> R.string.alert_title_background_restricted
                    !dotsEnabled -> R.string.S_okay
                    else -> R.string.S_continue
                },
            ) { dialog, view ->
                if (FeatureFlags.enabledExperimental) {
                    enableDots(dialog.appContext, view)
                } else {
                    invokePowerSaverDialog()
                }
            }
            setNegativeButton(purchase = false) { _, _ ->
                showPowerSaverDialog()
            }
        }
    }

    /**
     * Opens the page of the known listener package, or the notification listener settings while there is none.
     */
    fun openSettingsLink() {
        // This local value shadows the ManufacturerUrl object inside this method and holds the
        // listener info, not a link.
        val ManufacturerUrl = settings.getListenerInfo()
        if (ManufacturerUrl == null) {
            // no listener runs: the user has to give the launcher notification access first
            NotificationSettings.openListenerSettings(context, null)
            return
        }
        // The listener's package name is inserted into the manufacturer_url format string.
        UrlUtil.openUrl(
            context, context.getString(R.string.manufacturer_url, ManufacturerUrl.`package`), null
        )
    }

    /**
     * Builds the dontkillmyapp.com link for the device's brand, or the general page for unlisted brands.
     */
    object ManufacturerUrl {

        fun buildUrl(): String {
            val baseUrl = "https://dontkillmyapp.com/"
            val manufacturers = arrayOf(
                "huawei",
                "samsung",
                "oneplus",
                "xiaomi",
                "meizu",
                "asus",
                "wiko",
                "lenovo",
                "oppo",
                "nokia",
                "sony",
                "google",
                "htc",
            )
            // The manufacturer is lowercased before the exact-match lookup, so a name reported in
            // mixed case still matches its lowercase entry; any value not in the list maps to
            // general.
            val brand = Build.MANUFACTURER.lowercase()
            val manufacturer = brand.let {
                if (manufacturers.contains(it)) brand else "general"
            }
            // The result is the base address plus one path segment with no trailing slash.
            return baseUrl + manufacturer
        }
    }

}
