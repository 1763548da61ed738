package dralalio.launcher.shortcut

/** The home item of a stored shortcut (launcher, entity): [ShortcutInfo]. */
typealias ShortcutInfo3 = ShortcutInfo
