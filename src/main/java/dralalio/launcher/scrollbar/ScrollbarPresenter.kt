package dralalio.launcher.scrollbar

/** The scrollbar's presenter (sections and visibility as LiveData, section changes while dragging): [InsetsListener]. */
typealias ScrollbarPresenter = InsetsListener
