package dralalio.launcher.shortcut

/** A system shortcut wrapped for the launcher (launcher, ShortcutHost, android ShortcutInfo): [ItemChooserDialog]. */
typealias ShortcutInfoWrapper = ItemChooserDialog
