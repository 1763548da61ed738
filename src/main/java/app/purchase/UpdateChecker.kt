package app.purchase

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.view.View
import app.purchase.ActionItem2.SignatureKey
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.RemoteConfigManager
import dralalio.launcher.savesystem.SaveStateListener
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.UrlUtil
import common.ViewUtils
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.MarketUtil
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drives three home-screen prompts through the event bus, answering shouldShow and createItem for
 * each: set default launcher, update launcher, and one changelog tip at a time through VersionTip.
 * The update flag is refreshed at most once per 86400000 ms (24 hours).
 */
class UpdateChecker(private val launcher: Launcher) : PurchaseObserver, ScrollActions.ScrollActionCallback, SaveStateListener {
    private val context: Context = launcher.context
    private val eventBus: EventBus = launcher.eventBus
    /**
     * Starts at 0, so the first onTick always passes the 24-hour check and refreshes the update
     * state.
     */
    private var lastCheckTime: Long = 0
    private val settings: RemoteConfigManager = launcher.remoteConfig
    /**
     * Cached result of shouldShowUpdate, written by onStart and onTick and read by
     * isUpdateAvailable and maybeShowUpdateDialog.
     */
    private var updateAvailable: Boolean = false

    init {
        // Registering as a scroll callback is what makes onTick run.
        launcher.scrollActions.addCallback(this)
        settings.register(this)

        if (DevOptions.resetChangelog()) {
            // Stores 429 so that showNextTip below does not take its early return at 430 and
            // filters the tips against 429 instead.
            setChangelogVersionCode(429)
        }

        // Runs after the optional reset so the reset takes effect at construction.
        showNextTip()
    }

    private fun fetchMinVersion(): Long? {
        return settings.getLong("min_version")
    }

    /**
     * Builds a new list on each call. Each tip has a version, a predicate on the launcher, and a
     * factory for its card. Tapping the card opens a dialog: the positive action opens a link and
     * calls dismiss(true), and the negative button calls dismiss(false).
     */
    private fun buildTips(): Collection<VersionTip> {
        return listOf(VersionTip(100, AlwaysTruePredicate) { tip, signatureKey ->
            ActionItem2(signatureKey, R.string.licensing_dialog_title, null, R.string.upgrade_now, null, R.mipmap.ic_launcher, null, null) { _, _ ->
                launcher.dialogManager.show { builder ->
                    builder.setTitleRes(R.string.licensing_dialog_title)
                    builder.setContent(R.layout.dialog_icon, ChangelogColorFilterLauncher)
                    builder.setMessageRes(R.string.intro_message)
                    builder.setPositiveAction(R.string.more_info) { dialog, view ->
                        UrlUtil.openUrl(dialog.activity, "https://medium.com/p/3593149dbfbb", view)
                        tip.dismiss(true)
                    }
                    builder.setNegativeButtonRes(R.string.action_dismiss) { _, _ -> tip.dismiss(false) }
                }
            }
        }, VersionTip(420, FlagPredicate) { tip, signatureKey ->
            ActionItem2(signatureKey, R.string.v420_changelog_title, null, R.string.check_it_out, null, R.mipmap.ic_launcher_v420, null, null) { _, _ ->
                launcher.dialogManager.show { builder ->
                    builder.setTitleRes(R.string.v420_changelog_title)
                    builder.setContent(R.layout.dialog_icon, ChangelogAnimationLauncher)
                    builder.setMessageRes(R.string.v420_changelog_message)
                    builder.setPositiveAction(R.string.more_info) { dialog, view ->
                        UrlUtil.openUrl(dialog.activity, "https://medium.com/p/a99cd8bd287c", view)
                        tip.dismiss(true)
                    }
                    builder.setNegativeButtonRes(R.string.action_dismiss) { _, _ -> tip.dismiss(false) }
                }
            }
        })
    }

    /**
     * Read from remote config on every access, with no caching.
     */
    private val blacklistedVersions: List<Int>?
        get() {
            return settings.getList("blacklisted_versions")
        }

    // Outdated when forced, past the build's expiry date, below the remote minimum version, or blacklisted
    private fun shouldShowUpdate(): Boolean {
        // The checks run in order, and the first one that matches returns true.
        if (DevOptions.forceUpdatePrompt()) {
            return true
        }
        val currentTimeMillis = System.currentTimeMillis()
        if (LauncherApplication.isDebugMode() && currentTimeMillis > 1627310890409L) {
            return true
        }
        // With no min_version the result depends on a fixed timestamp. With one, for example 431,
        // it returns true because 430 < 431, while 430 itself falls through to the blacklist
        // check.
        val minVersion = fetchMinVersion()
        if (minVersion == null) {
            if (currentTimeMillis > 1619534890409L) {
                return true
            }
        } else if (430 < minVersion) {
            return true
        }
        val list = blacklistedVersions
        // A missing or empty list means the build is not blacklisted.
        if (list == null || list.isEmpty()) {
            return false
        }
        return list.contains(430)
    }

    fun getChangelogVersionCode(): Int {
        // The default of 430 means an install with nothing stored makes showNextTip return at
        // once, so older tips are never shown to it.
        return launcher.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 430)
    }

    fun setChangelogVersionCode(versionCode: Int) {
        launcher.preferences.edit().putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", versionCode).apply()
    }

    fun isUpdateAvailable(): Boolean {
        return updateAvailable
    }

    override fun onStart() {
        // Registers the update prompt unconditionally, because shouldShow decides again whether it
        // appears.
        updateAvailable = shouldShowUpdate()
        eventBus.registerPrompt(PromptType.UPDATE_LAUNCHER, this)
    }

    override fun onTick(time: Long) {
        val currentTimeMillis = System.currentTimeMillis()
        // The time argument is ignored and the wall clock is used instead. The body runs at most
        // once per 24 hours.
        if (currentTimeMillis > lastCheckTime + 86400000) {
            lastCheckTime = currentTimeMillis
            updateAvailable = shouldShowUpdate()
            if (updateAvailable) {
                eventBus.registerPrompt(PromptType.UPDATE_LAUNCHER, this)
            }
            // The set-default prompt is re-registered on every passing tick, whatever the update
            // state.
            scheduleDefaultLauncherPrompt()
        }
    }

    override fun onHostDestroyed() {
    }

    /**
     * Picks the lowest-version tip above the stored code whose predicate holds. For example, with
     * 100 stored, only the 420 tip qualifies, and only if its predicate holds. When nothing
     * qualifies, storing 430 makes later calls return early.
     */
    private fun showNextTip() {
        val changelogVersionCode = getChangelogVersionCode()
        if (changelogVersionCode == 430) {
            return
        }
        buildTips().filter { versionTip ->
            val versionVersion = versionTip.version
            versionVersion > changelogVersionCode && versionTip.getPredicate().invoke(launcher)
        }.minByOrNull { versionVersion ->
            versionVersion.version
        }?.showChangelog() ?: setChangelogVersionCode(430)
    }

    fun getFirstStartTime(): Long {
        // When no value is stored, the current time is returned. The elapsed time in createItem is
        // then 0, so the first-day title is used.
        return launcher.preferences.getLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis())
    }

    fun setFirstStartTime(firstStartTime: Long) {
        launcher.preferences.edit().putLong("dralalio.launcher.key.FIRST_START_TIME", firstStartTime).apply()
    }

    fun isSetLauncherPromptSuppressed(): Boolean {
        return launcher.preferences.getBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", false)
    }

    fun setSuppressSetLauncherPrompt(suppressed: Boolean) {
        launcher.preferences.edit().putBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", suppressed).apply()
    }

    // The names the secret command "suppresssetlauncherprompt" uses; apply() shows or removes the set-default card.
    fun isSuppressLauncherPrompt(): Boolean = isSetLauncherPromptSuppressed()

    fun setSuppressLauncherPrompt(suppressed: Boolean) = setSuppressSetLauncherPrompt(suppressed)

    fun apply() = scheduleDefaultLauncherPrompt()

    /**
     * The event bus later calls shouldShow and createItem with PromptType.SET_DEFAULT_LAUNCHER.
     */
    fun scheduleDefaultLauncherPrompt() {
        eventBus.registerPrompt(PromptType.SET_DEFAULT_LAUNCHER, this)
    }

    override fun shouldShow(promptType: PromptType): Boolean {
        return when (promptType) {
            // Hidden once this app is the default home or the user has suppressed it.
            PromptType.SET_DEFAULT_LAUNCHER -> !LauncherUtil.isDefaultLauncher(launcher.context) && !isSetLauncherPromptSuppressed()
            // Recomputes instead of reading updateAvailable, so the card follows current remote
            // config even between daily ticks.
            PromptType.UPDATE_LAUNCHER -> shouldShowUpdate()
            else -> throw SwitchCaseException(promptType)
        }
    }

    override fun createItem(promptType: PromptType, signatureKey: SignatureKey): ActionItem2 {
        return when (promptType) {
            // The title depends on the time since first start. At 2 hours it is
            // set_default_prompt_title, and at 30 hours it is set_default_reminder_title, since 30
            // hours exceeds 86400000 ms.
            PromptType.SET_DEFAULT_LAUNCHER -> ActionItem2(signatureKey, if (System.currentTimeMillis() - getFirstStartTime() < 86400000) R.string.set_default_prompt_title else R.string.set_default_reminder_title, null, R.string.set_default_prompt_action, null, R.mipmap.ic_launcher_google, null, null) { item, view ->
                if (!LauncherUtil.isDefaultLauncher(context)) {
                    val host: LauncherHost = signatureKey.host
                    // With no activity the settings screen is not opened, but the refresh loop
                    // below still runs.
                    host.activity?.let { LauncherUtil.openHomeSettings(it, view) }
                    // Refresh the prompt once a second for up to 20 seconds while the user picks a launcher
                    host.launch {
                        val repeatCount = 20
                        for (i in 0 until repeatCount) {
                            // The check runs before each wait, so the loop ends as soon as this
                            // app becomes default. Otherwise it posts 20 updates roughly one
                            // second apart.
                            if (LauncherUtil.isDefaultLauncher(context)) {
                                break
                            }
                            delay(1000L)
                            val events = host.eventBus
                            val tag = item.key.type
                            val data = this@UpdateChecker
                            events.update(tag, data)
                        }
                    }
                }
            }

            // The card action tries the store app first and then a browser link, through
            // openDownloadLink.
            PromptType.UPDATE_LAUNCHER -> ActionItem2(signatureKey, R.string.update_prompt_title, null, R.string.learn_more, null, R.mipmap.ic_launcher_fdroid, null, null) { _, view ->
                openDownloadLink(view)
            }

            else -> throw SwitchCaseException(promptType)
        }
    }

    fun maybeShowUpdateDialog(): Boolean {
        // Uses the cached flag, so the result reflects the last onStart or daily tick.
        if (!updateAvailable) {
            return false
        }
        launcher.dialogManager.show { builder -> UpdateRequiredDialog.invoke(builder) }
        return true
    }

    fun openPlayStore(view: View?): Boolean {
        val newIntent = MarketUtil.createDetailsIntent(context, "dralalio.launcher")
        val queryIntentActivities = context.packageManager.queryIntentActivities(newIntent, 0)
        // Only an activity from the com.android.vending package is accepted. The first match is
        // targeted explicitly through its component name.
        for (resolveInfo in queryIntentActivities) {
            val applicationInfo = resolveInfo.activityInfo
            if (applicationInfo.applicationInfo.packageName == "com.android.vending") {
                val applicationPackageName = applicationInfo.applicationInfo.packageName
                val activityPackageName = applicationInfo.name
                newIntent.setComponent(ComponentName(applicationPackageName, activityPackageName))
                addLaunchFlags(newIntent)
                // Screen bounds of the tapped view, or none when no view is given.
                newIntent.sourceBounds = if (view == null) null else ViewUtils.getScreenBounds(view)
                val options: Bundle? = ActivityOptionsHelper.fromView(view)
                // Falls back to default options when fromView returns null.
                val options2 = options ?: ActivityOptionsHelper.defaultOptions(context)
                try {
                    context.startActivity(newIntent, options2)
                } catch (e: ActivityNotFoundException) {
                    ErrorReporter.logActivityNotFound(context)
                } catch (e2: Exception) {
                    ErrorReporter.reportError(context, e2)
                }
                // Returns true once a matching activity was found, even if starting it failed and
                // the error was only reported.
                return true
            }
        }
        // No matching store activity was found, so the caller falls back to a web link.
        return false
    }

    fun openDownloadLink(view: View?) {
        if (openPlayStore(view)) {
            return
        }
        // The remote link is used when present, and otherwise the fixed default below.
        var data: String? = launcher.remoteConfig.getString("external_download_link")
        if (data == null) {
            data = "https://downloads.example/releases"
        }
        UrlUtil.openInCustomTab(launcher.context, data)
    }

    companion object {}

    /**
     * Inner class, so it reads the outer launcher and the stored changelog code. At most one tip
     * is registered at a time, through showNextTip.
     */
    inner class VersionTip(
        val version: Int,
        private val predicate: (Launcher) -> Boolean,
        private val factory: (VersionTip, SignatureKey) -> ActionItem2
    ) : PurchaseObserver {

        fun getPredicate(): (Launcher) -> Boolean = predicate

        fun showChangelog() {
            launcher.eventBus.registerPrompt(PromptType.CHANGELOG, this)
        }

        override fun shouldShow(promptType: PromptType): Boolean {
            require(promptType == PromptType.CHANGELOG)
            // Both the predicate and the version are checked again at display time. Once dismiss
            // has stored this version, this returns false.
            return predicate(launcher) && version > getChangelogVersionCode()
        }

        override fun createItem(promptType: PromptType, signatureKey: SignatureKey): ActionItem2 {
            require(promptType == PromptType.CHANGELOG)
            return factory(this, signatureKey)
        }

        fun dismiss(showAgain: Boolean) {
            // Storing the version first makes the re-registration on the next line see shouldShow
            // return false for this tip. showNextTip then looks only at tips above this version.
            setChangelogVersionCode(version)
            showChangelog()
            showNextTip()
            if (showAgain) {
                // A one-shot callback shows the home screen on the next tick and then removes
                // itself, so it fires only once.
                launcher.scrollActions.addCallback(object : ScrollActions.ScrollActionCallback {
                    override fun onTick(time: Long) {
                        launcher.homeController.showHome()
                        launcher.scrollActions.removeCallback(this)
                    }

                    override fun onHostDestroyed() {}
                })
            }
        }
    }
}
