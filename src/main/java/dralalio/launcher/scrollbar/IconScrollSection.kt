package dralalio.launcher.scrollbar

/** A section drawn as an icon (favourites, settings): [DrawableSection]. */
typealias IconScrollSection = DrawableSection
