package app.purchase

/** The actions of an item's details list, in their order on the sheet. */
typealias ItemType = DetailType
