package dralalio.launcher.shortcut

/** Builds and re-icons shortcut rows: [ShortcutEntityFactory]. */
internal typealias ShortcutsInitializer = ShortcutEntityFactory
