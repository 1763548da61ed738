package dralalio.launcher.scrollbar

/** The letter section of an app, made from its sort name: [ScrollbarItemImpl]. */
typealias ScrollbarSection = ScrollbarItemImpl
