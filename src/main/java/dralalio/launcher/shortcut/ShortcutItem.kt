package dralalio.launcher.shortcut

/** A stored shortcut as a home item: the same class as [ShortcutInfo]. */
typealias ShortcutItem = ShortcutInfo
