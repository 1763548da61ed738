/*
 * Row state for a built-in font, identified by an integer font type.
 */
package dralalio.launcher.text

data class StandardFontOption(
    val fontType: Int
) : RowState()
