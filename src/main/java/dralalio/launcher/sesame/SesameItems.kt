package dralalio.launcher.sesame

/** A Sesame result on the lists (an app or a shortcut Sesame found); its details list offers to add the shortcut. */
typealias SesameAppInfo = SesameEntry

typealias SesameShortcutInfo = SesameEntry
