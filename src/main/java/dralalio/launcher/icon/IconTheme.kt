package dralalio.launcher.icon

/** The icon loader the config-shortcut entries draw their icons with. */
typealias IconTheme = IconLoader2
