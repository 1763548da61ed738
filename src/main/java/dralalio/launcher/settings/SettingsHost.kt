package dralalio.launcher.settings

/** The settings activity as the settings screens see it: [SettingsScreen]. */
typealias SettingsHost = SettingsScreen

/** The settings activity under the name LookSettingsScreen.createPreference takes it. */
typealias Settings = SettingsScreen
