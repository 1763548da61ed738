package dralalio.launcher.settings

/** The settings activity as its pages see it: [SettingsScreen]. */
typealias SettingsView = SettingsScreen
