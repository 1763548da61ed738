package app.purchase

/** A row of the home list, as the adapter holds it. */
typealias AdapterItem = ScrollItemListener

/** A row of the home list, as the rows built on it (TitledIconItem) name their base. */
typealias ScrollItem = ScrollItemListener
