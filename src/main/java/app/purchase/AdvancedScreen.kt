/*
 * Builds the advanced settings screen as a non-collapsible, expanded group nested under the parent
 * builder, then adds it to that parent and returns it. Each entry is a PreferenceItem whose click
 * handler opens system settings, a URL or a custom tab, restarts the app, or shows an analytics
 * prompt, and several also log the click through launcher.eventLogger. The single ScreenController
 * builds its own item into this same builder between the analytics and translations entries, so
 * the visible order follows the order of the add calls.
 */
package app.purchase

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.UrlUtil as IntentUtilsHelper
import de.Maxr1998.modernpreferences.PreferenceScreen
import common.ViewUtils
import dralalio.launcher.util.LauncherUtil

class AdvancedScreen(launcher: LauncherHost) : KeyScreenBase(launcher, "KEY_SCREEN_ADVANCED") {

    /**
     * One instance, shared by children and by the inline build in createItem.
     */
    private val screenController = ScreenController(launcher)

    override val title: String get() = "pref_screen_advanced"

    /**
     * Exposes the same ScreenController that createItem builds inline, not a separate copy.
     */
    override val children: List<KeyScreenBase> = listOf(screenController)


    override fun createItem(cb: PreferenceScreen.Builder): PreferenceScreen {

        // The child builder is keyed by this screen's key; the finished screen is added to cb only
        // after all entries are in place.
        val builder = PreferenceScreen.Builder(cb, key)
        builder.apply {
            title(R.string.settings_screen_advanced)
            icon(R.drawable.ic_build_white_24dp)
            collapsible(false)
            expanded(true)
        }



        val appInfo = PreferenceItem("KEY_APP_INFO")
        appInfo.title(R.string.settings_screen_app_info)
        appInfo.icon(R.drawable.ic_info_outline_white_24dp)
        // The summary is formatted with a fixed version literal, not a value read at runtime.
        appInfo.summary(context.getString(R.string.description_app_info, "0.99.0"))
        appInfo.onClick { _, holder ->
            val view: View? = holder.itemView

            // Targets the app-details page of the package named by the literal, not necessarily
            // the running package.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", "dralalio.launcher", null))
            val context: Context = this@AdvancedScreen.context
            addLaunchFlags(intent)
            // Stays null when the row has no view, so no source bounds are passed.
            intent.sourceBounds = view?.let{ ViewUtils.getScreenBounds(it) }
            val optionsHelper = ActivityOptionsHelper
            val bundle = optionsHelper.fromView(view)
            // View-derived options are preferred; defaultOptions is the fallback only when
            // fromView returns null.
            val emptyBundle: Bundle? = bundle ?: optionsHelper.defaultOptions(context)

            // ActivityNotFoundException must be caught before Exception, since it is a subclass; a
            // missing settings handler gets its own message, other failures are reported.
            try {
                context.startActivity(intent, emptyBundle)
            } catch (e: ActivityNotFoundException) {
                ErrorReporter.showActivityNotFound(context)
            } catch (e: Exception) {
                ErrorReporter.reportError(context, e)
            }

            // Runs after the try, so the click is logged even when the launch failed.
            launcher.eventLogger.logPrefClick("pref_app_info")
            false
        }
        builder.add(appInfo)


        val changelog = PreferenceItem("KEY_CHANGELOG")
        changelog.title(R.string.title_changelog)
        changelog.icon(R.drawable.ic_sd_storage_white_24dp)
        changelog.onClick { _, holder ->
            val view: View? = holder.itemView

            IntentUtilsHelper.openUrlResource(context, R.string.changelog_url, view)
            false
        }
        builder.add(changelog)



        val setLauncher = PreferenceItem("KEY_SET_LAUNCHER")
        setLauncher.title(R.string.title_settings_set_launcher)
        setLauncher.icon(R.drawable.ic_launcher)
        setLauncher.onClick { _, holder ->
            val view: View? = holder.itemView
            // With no attached activity nothing opens, yet the click is still logged.
            launcher.activity?.let { LauncherUtil.openHomeSettings(it, view) }
            launcher.eventLogger.logPrefClick("pref_select_home")
            false
        }
        builder.add(setLauncher)

        val restartLauncher = PreferenceItem("KEY_RESTART_LAUNCHER")
        restartLauncher.title(R.string.launcher_restart_title)
        restartLauncher.icon(R.drawable.ic_refresh_white_24dp)
        restartLauncher.summaryRes(R.string.launcher_restart_summary)
        // Unlike the neighbouring entries, this one logs no click.
        restartLauncher.onClick { _, _ ->
            LauncherUtil.restartApp(context)
            false
        }
        builder.add(restartLauncher)

        val privacyPolicy = PreferenceItem("KEY_PRIVACY_POLICY")
        privacyPolicy.title(R.string.pref_privacy_policy)
        // The privacy and terms entries log the same event name, before opening the tab.
        privacyPolicy.onClick { _, _ ->
            launcher.eventLogger.logPrefClick("pref_advanced")
            IntentUtilsHelper.openInCustomTab(context, "https://homescreen.example/privacy")

            false
        }
        builder.add(privacyPolicy)

        val tos = PreferenceItem("KEY_TOS")
        tos.title(R.string.pref_tos)
        tos.onClick { _, _ ->
            launcher.eventLogger.logPrefClick("pref_advanced")
            IntentUtilsHelper.openInCustomTab(context, "https://homescreen.example/tos")
            false
        }
        builder.add(tos)

        val analytics = PreferenceItem("KEY_ANALYTICS")
        analytics.title(R.string.analytics_settings_title)
        // Only shows the prompt, passing the launcher itself; no click event is logged.
        analytics.onClick { _, _ ->
            launcher.eventLogger.showAnalyticsPrompt(launcher)
            false
        }
        builder.add(analytics)

        // the nested screen adds itself to this builder
        screenController.createItem(builder)

        val translations = PreferenceItem("KEY_TRANSLATIONS")
        translations.title(R.string.pref_translations)
        translations.onClick { _, holder ->
            val view: View? = holder.itemView
            IntentUtilsHelper.openUrlResource(context, R.string.translations_url, view)

            launcher.eventLogger.logPrefClick("pref_translations")
            false
        }
        builder.add(translations)

        // build produces the screen object that is both added to the parent and returned.
        val screen = builder.build()
        cb.add(screen)
        return screen
    }
}
