package app.purchase

/** A card of the home page ([HomeScreen]'s list): a row of the home list. */
typealias HomeHsi = ScrollItemListener
