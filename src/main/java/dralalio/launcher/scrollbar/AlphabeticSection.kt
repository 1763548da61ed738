package dralalio.launcher.scrollbar

/** A letter section, as FastScrollbarController draws it: [ScrollbarItemImpl]. */
typealias AlphabeticSection = ScrollbarItemImpl
