package app.purchase

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.graphics.ColorUtils
import dralalio.launcher.core.Launcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The wallpaper colours the theming manager keeps and publishes (the home screen observes them). */
typealias Wallpaper = common.Wallpaper

private const val KEY_PRIMARY = "dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR"
private const val KEY_SECONDARY = "dralalio.launcher.key.WALLPAPER_SECONDARY_COLOR"
private const val KEY_TEXT = "dralalio.launcher.key.WALLPAPER_TEXT_COLOR"
private const val KEY_HINT = "dralalio.launcher.key.WALLPAPER_HINT_COLOR"

/**
 * The wallpaper colours stored by [saveTo]; before any are stored, the colours of the current system wallpaper
 * (with the text colour of the stored dark-text state).
 */
fun common.Wallpaper.Companion.load(context: Context, prefs: SharedPreferences): Wallpaper {
    if (prefs.contains(KEY_PRIMARY)) {
        return Wallpaper(
            prefs.getInt(KEY_PRIMARY, Color.BLACK),
            prefs.getInt(KEY_SECONDARY, Color.BLACK),
            prefs.getInt(KEY_TEXT, Color.WHITE),
            prefs.getInt(KEY_HINT, Color.WHITE)
        )
    }
    val colors = try {
        WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
    } catch (e: Exception) {
        null
    }
    return Wallpaper.fromColors(colors, prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false))
}

/** Stores these colours in [editor], to be read back by [load]. */
fun Wallpaper.saveTo(editor: SharedPreferences.Editor) {
    editor.putInt(KEY_PRIMARY, primaryColor)
        .putInt(KEY_SECONDARY, secondaryColor)
        .putInt(KEY_TEXT, textColor)
        .putInt(KEY_HINT, hintColor)
}

/**
 * Reads the current system wallpaper off the main thread (its id, colours, and whether it wants dark text or a dark
 * theme) and hands the [Result] to [onResult] on the main thread. A [disposable] check is dropped when the wallpaper
 * id is the one already stored (nothing changed); otherwise the result is always delivered.
 */
class WallpaperChangeTask(
    launcher: Launcher,
    private val wallpaperManager: WallpaperManager,
    private val disposable: Boolean,
    private val onResult: (Result) -> Unit
) {
    class Result(
        val wallpaperId: Int,
        val wallpaper: Wallpaper,
        val isDarkBackground: Boolean,
        val isDarkText: Boolean
    )

    private val prefs = launcher.prefs

    init {
        launcher.launch {
            val result = withContext(Dispatchers.IO) { read() }
            if (result != null) onResult(result)
        }
    }

    private fun read(): Result? {
        val wallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        if (disposable && wallpaperId == prefs.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)) return null
        val colors = try {
            wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            null
        }
        val darkText = supportsDarkText(colors)
        val darkBackground = supportsDarkTheme(colors)
        return Result(wallpaperId, Wallpaper.fromColors(colors, darkText), darkBackground, darkText)
    }

    /** Dark text reads well on the wallpaper: the system's hint (API 31), else a light primary colour. */
    private fun supportsDarkText(colors: WallpaperColors?): Boolean {
        colors ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return colors.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT != 0
        }
        return ColorUtils.calculateLuminance(colors.primaryColor.toArgb()) > 0.5
    }

    /** The wallpaper suits a dark theme: the system's hint (API 31), else a dark primary colour. */
    private fun supportsDarkTheme(colors: WallpaperColors?): Boolean {
        colors ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return colors.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_THEME != 0
        }
        return ColorUtils.calculateLuminance(colors.primaryColor.toArgb()) < 0.5
    }
}

/**
 * The theming manager of systems with dynamic theming (Android 12): the theme follows the wallpaper colours, so it
 * reads the wallpaper again whenever the system reports new wallpaper colours, and checks it on every refresh.
 */
class DynamicThemingManager(launcher: Launcher) : ThemingManager(launcher) {

    private val colorsListener = WallpaperManager.OnColorsChangedListener { _, which ->
        if (which and WallpaperManager.FLAG_SYSTEM != 0) changeWallpaper(false)
    }

    init {
        wallpaperManager.addOnColorsChangedListener(colorsListener, Handler(Looper.getMainLooper()))
    }

    override fun onRefresh() {
        changeWallpaper(true)
    }
}
