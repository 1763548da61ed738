package dralalio.launcher.text

/**
 * A row of the font dialog: the id that a [TypefaceDialog] option carries and hands back when it is chosen.
 */
sealed class RowState
