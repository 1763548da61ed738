/*
 * Holds the launcher's theme state (the current wallpaper, whether text is dark, whether the black
 * dark theme is used, and the app-wide night mode), all derived from the launcher's shared
 * preferences. The constructor registers the manager as a Refreshable and computes night mode and
 * dark text once. After that, the callback of changeWallpaper writes new wallpaper properties to
 * preferences, re-runs updateNightMode or updateDarkText only for the flags that changed, and
 * publishes the wallpaper through wallpaperLiveData. The dialogs and summary methods read the
 * stored modes back as checked items and labels. Other methods pass taps, offsets, dimensions and
 * picker launches on to WallpaperManager.
 */
package app.purchase

import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.Refreshable
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.ActivityOptionsHelper
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.ImmersiveModeHelper
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SwitchCaseException
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ThemingManager(public val launcher: Launcher) : Refreshable {

    companion object {
        /**
         * Checks whether the given [context] is in the night mode (dark background).
         * @throws IllegalArgumentException when the [context] is an [Application] instance.
         */
        fun isNightMode(context: Context): Boolean {
            require(context !is Application)
            val resources = context.getResources()
            // Masks the night bits of uiMode; any value other than UI_MODE_NIGHT_YES, including
            // UI_MODE_NIGHT_UNDEFINED, gives false.
            return (resources.getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        /** Whether [activity] may be recreated to apply a theme change: it is neither finishing nor destroyed. */
        fun canRecreate(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

        /** Whether the text is dark, as an instance's [isDarkText] holds it, read from the default preferences of [context]. */
        @Suppress("DEPRECATION")
        fun isDarkText(context: Context): Boolean {
            val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
            // Reads the same keys as the instance's updateDarkText, so it can be called without a
            // manager; an unknown stored mode throws instead of falling back.
            return when (val mode = prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)) {
                0 -> prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)
                1 -> false
                2 -> true
                else -> throw SwitchCaseException(mode)
            }
        }

        fun create(launcher: Launcher): ThemingManager {
            // The subclass is chosen once, at creation; callers get the base type either way.
            return if (FeatureFlags.isDynamicThemingEnabled) DynamicThemingManager(launcher) else ThemingManager(launcher)
        }
    }

    internal val context = launcher.context

    internal val prefs = launcher.prefs
    /**
     * Loaded once here; later changes arrive only through updateWallpaper.
     */
    var wallpaper = Wallpaper.load(context, prefs)
        private set
    /**
     * Read once at construction; afterwards only setUseBlackAsDarkTheme changes it, keeping the
     * field and the stored value equal.
     */
    internal var useBlackDarkTheme = prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
        private set
    /**
     * Cached result of updateDarkText; it is false until init runs, and it is stale until
     * updateDarkText runs again after a mode change.
     */
    private var darkText = false

    /**
     * Starts with the loaded wallpaper; postWallpaper may later show a different one, which
     * updateWallpaper detects by comparing against this value.
     */
    val wallpaperLiveData = MutableLiveData<Wallpaper?>(wallpaper)
    val wallpaperManager = WallpaperManager.getInstance(context)

    /**
     * These getters read preferences on every access, so they see values written moments earlier
     * by changeWallpaper's callback.
     */
    internal val hasWallpaperDarkBackground get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)

    // 0: from the wallpaper, 1: white text, 2: black text
    private val darkTextMode get() = prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)

    // 0: auto, 1: off, 2: on, 3: from the wallpaper
    private val darkBackgroundMode get() = prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    internal val isWallpaperDarkText get() = prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)

    private val isSetWallpaperAllowed
        get() = !FeatureFlags.isSetWallpaperGuarded || wallpaperManager.isSetWallpaperAllowed

    val isDarkText get() = darkText

    internal fun updateNightMode() {
        // Modes 0 and 3 share a branch: && binds tighter than ||, so mode 0 with dark theme
        // support never looks at the wallpaper. Mode 3, or mode 0 without that support, turns
        // night on only when the stored wallpaper flag is dark.
        val mode = when (val bgMode = darkBackgroundMode) {
            0,
            3 -> when {
                FeatureFlags.isDarkThemeSupported && bgMode != 3 || !hasWallpaperDarkBackground -> {
                    if (FeatureFlags.isInvertedDarkTextSupported) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_NO
                }

                else -> AppCompatDelegate.MODE_NIGHT_YES
            }

            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            else -> throw SwitchCaseException(bgMode)
        }
        // Sets the default night mode for every AppCompat activity in the process, not just one.
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    val themeResId get() = if (useBlackDarkTheme) R.style.AppTheme_Black else R.style.AppTheme_Default

    val barThemeResId get() = if (useBlackDarkTheme) R.style.AppTheme_Bar_Black else R.style.AppTheme_Bar_Default

    /**
     * Four combinations: the black flag picks the style family, and dark text picks the bright
     * overlay.
     */
    val popupThemeResId get() = when (useBlackDarkTheme) {
        true -> if (darkText) R.style.PopupMenuOverlay_Bright_Black else R.style.PopupMenuOverlay_Dark_Black
        false -> if (darkText) R.style.PopupMenuOverlay_Bright else R.style.PopupMenuOverlay_Dark
    }

    fun changeWallpaper(disposable: Boolean) {
        // The comparisons run before the edit so the old stored flags are still available to tell
        // what changed. The edit has to happen before the updates below, because updateNightMode
        // and updateDarkText read these preference keys.
        WallpaperChangeTask(launcher, wallpaperManager, disposable) {
            val isNewDarkBackground = hasWallpaperDarkBackground != it.isDarkBackground
            val isNewDarkText = isWallpaperDarkText != it.isDarkText
            prefs.edit {
                putInt("dralalio.launcher.key.WALLPAPER_ID", it.wallpaperId)
                it.wallpaper.saveTo(this)
                if (isNewDarkBackground) putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", it.isDarkBackground)
                if (isNewDarkText) putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", it.isDarkText)
            }
            if (isNewDarkBackground) updateNightMode()
            if (isNewDarkText) {
                updateDarkText()
                // Only a text colour change refreshes the host; a background change alone relies
                // on the night-mode update.
                launcher.lifecycleHelper.host.refresh()
            }
            // Runs last, after preferences and derived flags are consistent with the new
            // wallpaper.
            updateWallpaper(it.wallpaper)
        }
    }

    fun showDarkBackgroundDialog(activityRef: WeakReference<out Activity>) {
        val checkedItem = darkBackgroundMode
        // The current stored mode becomes the pre-checked item; the setup object receives this
        // manager to apply the choice.
        val dialog = MultiChoiceDialog(launcher, DarkModeDialogSetup(this, checkedItem, activityRef))
        launcher.dialogManager.show(dialog)
    }

    fun showDarkTextModeDialog() {
        val checkedItem = darkTextMode
        val dialog = MultiChoiceDialog(launcher, TextModeDialogSetup(this, checkedItem))
        launcher.dialogManager.show(dialog)
    }

    open fun clearWallpaperSelection() {
        // Open so subclasses can clear differently; the base version just runs a non-disposable
        // change.
        changeWallpaper(false)
    }

    internal fun setUseBlackAsDarkTheme(value: Boolean) {
        useBlackDarkTheme = value
        // The field changes first so theme getters reflect the choice immediately, then the value
        // is persisted.
        prefs.edit { putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", value) }
    }

    fun postWallpaper(wallpaper: Wallpaper) {
        // Equal values are not re-posted; postValue delivers on the main thread later, so value
        // may still be the old wallpaper right after this call.
        if (wallpaper != wallpaperLiveData.value) wallpaperLiveData.postValue(wallpaper)
    }

    internal fun updateWallpaper(wallpaper: Wallpaper) {
        // The new wallpaper is posted only if the LiveData currently shows this manager's own
        // wallpaper. If another wallpaper was posted, the new one is stored but not shown.
        val isForeground = wallpaperLiveData.value == this.wallpaper
        this.wallpaper = wallpaper
        if (isForeground) postWallpaper(wallpaper)
    }

    /**
     * The default reads the stored mode; callers such as applyDarkTextMode pass a mode explicitly,
     * which may differ from the stored one.
     */
    internal fun updateDarkText(newMode: Int = darkTextMode) {
        darkText = when (newMode) {
            0 -> isWallpaperDarkText
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(newMode)
        }
    }

    /** Suggests the screen's real resolution as the desired wallpaper dimensions, in a coroutine of the [launcher]. */
    fun suggestWallpaperDimensions() {
        // Runs on the IO dispatcher in the launcher's scope; failures of the suggestion are
        // reported, not thrown to the caller.
        launcher.launch(Dispatchers.IO) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenSize = Point()
            @Suppress("DEPRECATION") windowManager.defaultDisplay.getRealSize(screenSize)
            try {
                wallpaperManager.suggestDesiredDimensions(screenSize.x, screenSize.y)
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Sends a tap at [coords] in the window of the [windowToken] to the wallpaper.
     */
    fun sendTapCommand(windowToken: IBinder?, coords: Point) {
        // The z value is 0 and no extras are sent; a null token is passed through unchanged.
        wallpaperManager.sendWallpaperCommand(windowToken, WallpaperManager.COMMAND_TAP, coords.x, coords.y, 0, null)
    }

    /**
     * Sets the wallpaper offsets for the window of the [windowToken]: left edge horizontally, centered vertically.
     */
    fun setWallpaperOffset(windowToken: IBinder) {
        try {
            // 0f is the horizontal offset and .5f the vertical; any exception is ignored.
            wallpaperManager.setWallpaperOffsets(windowToken, 0f, .5f)
        } catch (_: Exception) {
        }
    }

    fun openWallpaperPicker(view: View) {
        // When the guard flag is on and the system disallows setting wallpapers, only an
        // unavailable message is shown.
        if (!isSetWallpaperAllowed) {
            ErrorReporter.showUnavailable(context)
            return
        }
        // The offset extra is 1 for right-to-left layouts and 0 otherwise.
        val wallpaperOffset = ImmersiveModeHelper.isRtl()
        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
            .putExtra("com.android.launcher3.WALLPAPER_OFFSET", if (wallpaperOffset) 1 else 0)
            .putExtra("com.android.launcher3.WALLPAPER_FLAVOR", "focus_wallpaper")
        val packageName = context.getString(R.string.package_name_wallpaper_picker)
        // The picker package is pinned only when the resource names one and it is installed;
        // otherwise any handler of ACTION_SET_WALLPAPER may resolve the intent.
        if (packageName.isNotEmpty() && PackageUtils.isInstalled(context.packageManager, packageName)) {
            intent.setPackage(packageName)
        }
        addLaunchFlags(intent)
        intent.sourceBounds = common.ViewUtils.getScreenBounds(view)
        // Falls back to default options when none can be built from the view.
        val options = ActivityOptionsHelper.fromView(view) ?: ActivityOptionsHelper.defaultOptions(context)
        // ActivityNotFoundException is caught first so it gets its own message; every other
        // failure is reported as a general error.
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotFound(context)
        } catch (e: Exception) {
            ErrorReporter.reportError(context, e)
        }
    }

    override fun refresh() {
        // The base class has no state to refresh; subclasses hook in through onRefresh.
        onRefresh() // notify derived class
    }

    protected open fun onRefresh() {}

    internal fun getDarkTextModeLabel(mode: Int): CharSequence {
        val labelRes = when (mode) {
            0 -> R.string.menu_settings_dark_text_mode_auto
            1 -> R.string.white
            2 -> R.string.black
            else -> throw SwitchCaseException(mode)
        }
        // An unknown mode throws before any resource lookup.
        return context.getText(labelRes)
    }

    /** The label of dark-text [mode] (0 auto, 1 white, 2 black), as the text-mode dialog lists it. */
    fun getDarkTextModeLabelOf(mode: Int): CharSequence = getDarkTextModeLabel(mode)

    /** Applies dark-text [mode] at once (the dialog stores it in the preferences as well). */
    fun applyDarkTextMode(mode: Int) = updateDarkText(mode)

    /** The description of background [mode], as the dark-background dialog lists it. */
    fun getBackgroundModeDescriptionOf(mode: Int): CharSequence = getBackgroundModeDescription(mode)

    /**
     * Returns the in-memory field, which setUseBlackAsDarkTheme keeps in step with preferences.
     */
    fun getUseBlackAsDarkTheme(): Boolean = useBlackDarkTheme

    fun applyUseBlackAsDarkTheme(value: Boolean) = setUseBlackAsDarkTheme(value)

    /** Applies the stored background mode as the app's night mode. */
    fun refreshNightMode() = updateNightMode()

    /** Lets the user pick the text colour mode (the look settings' "text" row). */
    fun toggleTextColorMode() = showDarkTextModeDialog()

    /** Lets the user pick the background mode; the activity of [activityRef] is recreated when "use black" changes. */
    fun setActivityReference(activityRef: WeakReference<out Activity>) = showDarkBackgroundDialog(activityRef)

    fun getDarkTextSummary(): CharSequence {
        val mode = darkTextMode
        val label = getDarkTextModeLabel(mode)
        // In mode 0 the label is combined with the resolved colour: with darkText true,
        // value_with_details_pattern is formatted with the auto label and the black string. Modes
        // 1 and 2 already name their colour.
        if (mode == 0) {
            val textColorRes = if (darkText) R.string.black else R.string.white
            val textColor = context.getString(textColorRes)
            return context.getString(R.string.value_with_details_pattern, label, textColor)
        }
        // no options - return just the label
        return label
    }

    fun getDarkBackgroundSummary(): CharSequence {
        val mode = darkBackgroundMode
        var summary = getBackgroundModeDescription(mode)
        // When the black theme is on, its text is appended as details to the mode description.
        if (useBlackDarkTheme) {
            summary = context.getString(R.string.value_with_details_pattern, summary, context.getText(R.string.menu_settings_dark_background_black))
        }
        return summary
    }

    /**
     * Runs after all the property initializers above, so prefs and wallpaper are ready. Night mode
     * and dark text are computed here once from stored preferences.
     */
    init {
        launcher.addRefreshable(this)
        updateNightMode()
        updateDarkText()
    }

    internal fun getBackgroundModeDescription(mode: Int): CharSequence {
        val labelRes = when (mode) {
            // The mode 0 description follows the same feature flags that updateNightMode uses to
            // decide whether auto depends on the wallpaper.
            0 -> {
                when {
                    FeatureFlags.isDarkThemeSupported -> R.string.menu_settings_dark_background_mode_auto_version
                    !FeatureFlags.isInvertedDarkTextSupported -> R.string.menu_settings_dark_background_mode_auto
                    else -> R.string.menu_settings_dark_background_mode_wallpaper
                }
            }

            1 -> R.string.menu_settings_dark_background_mode_off
            2 -> R.string.menu_settings_dark_background_mode_on
            3 -> R.string.menu_settings_dark_background_mode_wallpaper
            else -> throw SwitchCaseException(mode)
        }
        return context.getText(labelRes)
    }

}
