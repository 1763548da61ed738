package dralalio.launcher.settings

import android.content.SharedPreferences
import androidx.core.content.edit

// The small holders the secret commands (SecretCommandHelper) act on, where the launcher has no other class for them.

/** The home widgets' cell height (px), overridden by "resize.<cellH>.<baseH>": [setCellHeight] stages, [apply] stores. */
class LayoutController(private val preferences: SharedPreferences) {
    private var cellHeight = preferences.getInt(KEY_CELL_HEIGHT, 0)

    /** The stored cell height, 0 when none was set. */
    fun getCellHeight(): Int = cellHeight

    fun setCellHeight(height: Int) {
        cellHeight = height
    }

    fun apply() = preferences.edit { putInt(KEY_CELL_HEIGHT, cellHeight) }

    companion object {
        const val KEY_CELL_HEIGHT = "dralalio.launcher.key.WIDGET_CELL_HEIGHT"
    }
}

/** The demo mode ("demo"): the weather shows its demo previews (FeatureFlags.useDemoWeather) until the app restarts. */
class DemoHost {
    fun showDemo() {
        isDemoMode = true
    }

    companion object {
        @Volatile
        var isDemoMode = false
            private set
    }
}

/** "legacyshortcuts": all shortcuts are loaded anew (the legacy loader where the platform has no shortcut API). */
class LegacyShortcuts(private val preferences: SharedPreferences) {
    /** Marks both shortcut stores uninitialised, as BootManager's migration does, so the next load reads them all. */
    fun legacyShortcuts() = preferences.edit {
        putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
        putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
    }
}
