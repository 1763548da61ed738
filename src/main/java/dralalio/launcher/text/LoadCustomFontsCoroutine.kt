package dralalio.launcher.text

import java.io.File

// A missing or unreadable fonts directory yields no custom fonts.
internal fun loadCustomFonts(fontManager: FontManager): List<File> =
    try {
        if (fontManager.fontsDir.exists()) {
            // listFiles() returns null for a non-directory or an I/O error, which becomes an empty
            // list.
            fontManager.fontsDir.listFiles()?.asList()
        } else {
            null
        }
    } catch (e: SecurityException) {
        null
    } ?: emptyList()
