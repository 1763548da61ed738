package app.purchase

/** The settings pages' names for the modernpreferences classes they are built from. */
typealias PreferenceGroup = de.Maxr1998.modernpreferences.PreferenceScreen
typealias PreferenceItem = de.Maxr1998.modernpreferences.Preference

/** A settings screen as a page entry holds it. */
typealias BaseSettingsPreference = KeyScreenBase
