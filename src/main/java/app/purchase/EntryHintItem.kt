package app.purchase

/** A search result row for an item (the search screen's name for [HintItem]). */
typealias EntryHintItem = HintItem
