package dralalio.launcher.util

import android.os.Build

/**
 * Build-time switches of the launcher. The app requires API 26, so every flag that only guards an
 * API level at or below 26 is on.
 */
object FeatureFlags {

    /** Apps carry their Play category (ApplicationInfo.category) in their role flags. */
    const val useCategoryFlags = true

    /** The per-app usage settings screen (Settings.ACTION_APP_USAGE_SETTINGS) exists from API 28. */
    val usageEnabled: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /** App shortcuts are read through LauncherApps (API 25). */
    const val shortcutHost = true
    const val shortcutHostEnabled = true
    const val shortcutsDisabled = false

    /** Shortcut keys of the old (pre-125) shortcut store are still migrated on upgrade. */
    const val legacyShortcutsDisabled = false

    /** Apps and shortcuts are loaded for every profile of the device (work profile included). */
    const val multiUser = true
    const val allPackageUsers = true

    /** The system state fingerprint uses the full locale list (Configuration.getLocales, API 24). */
    const val useLanguageTags = true

    /** Adaptive icons (API 26) are rendered into the shaped launcher bitmap. */
    const val useAdaptiveIconRendering = true
    const val adaptiveIconsEnabled = true

    /** Themes with light system bars let the system draw the bars instead of the launcher's scrims. */
    const val animBars = true

    // A new font is applied by reloading the font set in place; a process restart is not needed.
    const val syncCommit = false
    const val asyncCommitDisabled = false
}
