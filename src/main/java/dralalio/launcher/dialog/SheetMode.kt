package dralalio.launcher.dialog

/**
 * The kind of screen a [DialogHost] shows its sheets over. A dialog model records the mode of the host it was
 * shown in ([SelectionViewHolder.holder]).
 */
enum class SheetMode {
    HOME,
    SETTINGS,
    PRO,
    NONE
}
