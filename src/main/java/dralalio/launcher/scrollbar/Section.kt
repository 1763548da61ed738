package dralalio.launcher.scrollbar

/** The scrollbar section of a list item: the abstract section class of this package. */
typealias Section = NotificationItem
