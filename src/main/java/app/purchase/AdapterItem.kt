package app.purchase

/** A row of the home list, as the adapter holds it. */
typealias AdapterItem = ScrollItemListener
