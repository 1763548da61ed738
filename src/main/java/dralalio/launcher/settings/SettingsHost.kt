package dralalio.launcher.settings

/** The settings activity as the settings screens see it: [SettingsScreen]. */
typealias SettingsHost = SettingsScreen
