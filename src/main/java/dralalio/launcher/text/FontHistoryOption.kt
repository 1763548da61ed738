/*
 * Row state for a history entry holding a possibly null font file.
 */
package dralalio.launcher.text

import java.io.File

data class FontHistoryOption(
    val file: File?
) : RowState()
