/*
 * Chooses the typefaces the launcher draws text with and manages the fonts a user imports. A
 * stored font-type preference, checked against the purchase entitlement, decides which of four
 * FontSet layouts createFontSet builds. resolveTypeface then picks one of that set's four faces
 * for each text view from a styled attribute and the base typeface's bold flag. An import arrives
 * in onActivityResult and is queried, size-checked, copied into the private fonts folder, parsed,
 * given room by evicting the least recently modified files, and then installed. Any change to the
 * stored settings needs applyFontSettings or reloadFontSet afterwards, because fontSet is rebuilt
 * only there.
 */
package dralalio.launcher.text

import dralalio.launcher.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.core.content.edit
import common.ActivityHandler
import common.ErrorReporter
import common.FontResources
import app.purchase.PurchaseModel
import common.hideLauncherException
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.TextFormatter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself with the host in init, so the document picker's result for IMPORT_FONT_REQUEST
 * reaches onActivityResult here.
 */
class CustomFontManager(
    val context: Context,
    private val preferences: SharedPreferences,
    val entitlements: PurchaseModel,
    private val host: ActivityHandler
) : ActivityHandler.Listener {

    /**
     * Name and size that the content provider reports for a picked URI; a null name makes
     * importFontUri give up.
     */
    class FileInfo(
        val fileName: String?,
        val fileSize: Long
    )

    /**
     * Four faces keyed by styled and bold, plus a display face and a fallback face; the fallback
     * is the styled face unless a layout passes its own, as the two Roboto layouts do.
     */
    class FontSet(
        private val regularTypeface: Typeface,
        private val boldTypeface: Typeface,
        private val styledTypeface: Typeface,
        private val styledBoldTypeface: Typeface,
        val displayTypeface: Typeface,
        val fallbackTypeface: Typeface = styledTypeface
    ) {
        /**
         * Styled takes precedence over bold: (true, true) gives styledBold, (true, false) gives
         * styled, (false, true) gives bold, and (false, false) gives regular.
         */
        fun selectTypeface(styled: Boolean, bold: Boolean): Typeface =
            when {
                styled && bold -> styledBoldTypeface
                styled -> styledTypeface
                bold -> boldTypeface
                else -> regularTypeface
            }

        /** @see selectTypeface */
        fun getTypeface(styled: Boolean, bold: Boolean): Typeface = selectTypeface(styled, bold)
    }

    /**
     * Assigned in init through reloadFontSet and replaced only there, so readers keep seeing the
     * old set until reloadFontSet runs again.
     */
    lateinit var fontSet: FontSet

    companion object {
        /**
         * Subfolder of filesDir holding every imported font; its listing is both the chooser's
         * history and the pool that eviction deletes from.
         */
        private const val INTERNAL_FONT_FOLDER = "fonts"
        private const val FONT_EXTENSION = ".ttf"

        /**
         * A single cached font file and its name key, which migrateLegacyFont moves into the fonts
         * folder and then removes.
         */
        private const val LEGACY_FONT_CACHE_FILE = "launcher_font.ttf"
        private const val LEGACY_FONT_NAME_PREF = "dralalio.launcher.key.CUSTOM_FONT_NAME"

        private const val FONT_TYPE_PREF = "dralalio.launcher.key.FONT_TYPE"
        private const val CUSTOM_FONT_FILE_NAME_PREF = "dralalio.launcher.key.CUSTOM_FONT_FILE_NAME"
        private const val CUSTOM_FONT_USE_HYBRID_MODE_PREF = "dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE"

        /**
         * Stored font-type values. OPTION_ROBOTO12 is used when nothing is stored, and it replaces
         * OPTION_CUSTOM when there is no entitlement.
         */
        private const val OPTION_DEFAULT = 0
        private const val OPTION_CUSTOM = 1
        private const val OPTION_ROBOTO12 = 2
        private const val OPTION_ROBOTO = 3

        /**
         * The current custom font is deleted when it exceeds 1,000,000 bytes. An incoming file is
         * refused above 1,000,000 × 8 = 8,000,000 bytes. The other fonts plus the new one must
         * total at most 4,000,000 bytes, with at most 9 other files.
         */
        private const val MAX_SINGLE_FONT_SIZE = 1000000L
        private const val MAX_FONT_SIZE_MB = 8
        private const val MAX_TOTAL_FONT_SIZE = 4000000L
        private const val MAX_TOTAL_FONT_COUNT = 9

        /**
         * Matched in onActivityResult to recognise the picker's result among other activity
         * results.
         */
        private const val IMPORT_FONT_REQUEST: Int = 5404
    }

    /**
     * For example "Roboto.ttf" becomes "Roboto"; a name without a dot comes back whole, because
     * substringBeforeLast returns the full string when the delimiter is absent.
     */
    private fun String.stripExtension() = substringBeforeLast(".")

    /**
     * Order matters: migration rewrites the preferences that createFontSet reads, so it must
     * finish before the first font set is built.
     */
    init {
        migrateLegacyFont()
        reloadFontSet()
        host.addListener(this)
    }

    /**
     * A custom font that is not entitled, has no stored name or fails to load falls through the
     * later checks. Because its type is neither DEFAULT nor ROBOTO, it ends in the final set.
     */
    private fun createFontSet(): FontSet {
        val fontType = getFontType()

        // getFontType already maps an unentitled custom type to ROBOTO12; this check repeats the
        // entitlement test.
        if (fontType == OPTION_CUSTOM && canUseCustomFont()) {
            val fileName = getCustomFontFileName()
            if (fileName != null) {
                val displayTypeface = loadTypefaceFile(File(getFontsDir(), fileName))
                val boldDisplayTypeface = Typeface.create(displayTypeface, Typeface.BOLD)

                if (displayTypeface != null) {
                    // Hybrid mode keeps regular text on bundled roboto_regular and gives the
                    // custom face to the bold, styled and display slots. Otherwise the custom face
                    // fills every slot. In both layouts styledBold is the custom face with bold
                    // applied through Typeface.create.
                    return if (isHybridMode()) {
                        FontSet(
                            regularTypeface = loadBundledTypeface263(),
                            boldTypeface = displayTypeface,
                            styledTypeface = displayTypeface,
                            styledBoldTypeface = boldDisplayTypeface,
                            displayTypeface = displayTypeface
                        )
                    } else {
                        FontSet(
                            regularTypeface = displayTypeface,
                            boldTypeface = displayTypeface,
                            styledTypeface = displayTypeface,
                            styledBoldTypeface = boldDisplayTypeface,
                            displayTypeface = displayTypeface
                        )
                    }
                }
            }
        }

        // The platform default fills three slots, sans-serif-medium is the styled bold face and
        // sans-serif-light is the display face; the fallback stays equal to the styled face.
        if (fontType == OPTION_DEFAULT) {
            val systemTypeface = getSystemTypeface()

            return FontSet(
                regularTypeface = systemTypeface,
                boldTypeface = systemTypeface,
                styledTypeface = systemTypeface,
                styledBoldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL),
                displayTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
            )
        }

        // Uses condensed regular for bold and styled, condensed bold for styled bold, light for
        // display and condensed medium for fallback.
        if (fontType == OPTION_ROBOTO) {
            return FontSet(
                regularTypeface = loadBundledTypeface263(),
                boldTypeface = loadBundledTypeface256(),
                styledTypeface = loadBundledTypeface256(),
                styledBoldTypeface = loadBundledTypeface257(),
                displayTypeface = loadBundledTypeface262(),
                fallbackTypeface = loadBundledTypeface259()
            )
        }

        // Reached for OPTION_ROBOTO12, for any other stored value and for an unusable custom font.
        // It matches the Roboto layout except that bold uses roboto_medium and display uses
        // roboto_regular.
        return FontSet(
            regularTypeface = loadBundledTypeface263(),
            boldTypeface = loadBundledTypeface265(),
            styledTypeface = loadBundledTypeface256(),
            styledBoldTypeface = loadBundledTypeface257(),
            displayTypeface = loadBundledTypeface263(),
            fallbackTypeface = loadBundledTypeface259()
        )
    }

    /**
     * The legacy key is removed at the end whether or not the copy worked, so a failed copy is not
     * tried again. A stored null name yields "customFont.ttf".
     */
    private fun migrateLegacyFont() {
        if (!preferences.contains(LEGACY_FONT_NAME_PREF)) {
            return
        }

        val legacyFontFile = File(context.filesDir, LEGACY_FONT_CACHE_FILE)
        val fileName = (preferences.getString(LEGACY_FONT_NAME_PREF, null) ?: "customFont") + FONT_EXTENSION
        val targetFontFile = File(getFontsDir(), fileName)

        try {
            if (legacyFontFile.exists()) {
                // The copy comes before the delete, so the old file is removed only after copyTo
                // has returned. copyTo throws if the target already exists, and the catch below
                // then leaves the old file in place.
                legacyFontFile.copyTo(targetFontFile)
                legacyFontFile.delete()

                preferences.edit {
                    putString(CUSTOM_FONT_FILE_NAME_PREF, fileName)
                    // saveFontType writes through its own editor, separate from the editor holding
                    // the file name.
                    saveFontType(OPTION_CUSTOM)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        preferences.edit {
            remove(LEGACY_FONT_NAME_PREF)
        }
    }

    /**
     * Rebuilds the set from the current preferences only; views are refreshed by
     * applyFontSettings, not here.
     */
    fun reloadFontSet() {
        fontSet = createFontSet()
    }

    /**
     * The stored value is left untouched when custom is downgraded to ROBOTO12, so the custom
     * choice returns once the entitlement is held again.
     */
    private fun getFontType(): Int {
        val fontType = preferences.getInt(FONT_TYPE_PREF, OPTION_ROBOTO12)
        return if (fontType != OPTION_CUSTOM || canUseCustomFont()) {
            fontType
        } else {
            OPTION_ROBOTO12
        }
    }

    /**
     * Read from pendingPurchase on every call, so each check reflects the current entitlement.
     */
    private fun canUseCustomFont(): Boolean {
        return entitlements.pendingPurchase.isEntitled
    }

    /**
     * Hybrid mode is on when the key has never been written.
     */
    private fun isHybridMode(): Boolean {
        return preferences.getBoolean(CUSTOM_FONT_USE_HYBRID_MODE_PREF, true)
    }

    private fun getCustomFontFileName(): String? {
        return preferences.getString(CUSTOM_FONT_FILE_NAME_PREF, null)
    }

    private fun getFontsDir(): File {
        return File(context.filesDir, INTERNAL_FONT_FOLDER)
    }

    private fun getSystemTypeface(): Typeface = Typeface.DEFAULT

    /**
     * Each bundled face is fetched through FontResources on every call; the function names are
     * kept as they stand.
     */
    private fun loadBundledTypeface256(): Typeface = FontResources.getFont(context, R.font.roboto_condensed_regular)

    private fun loadBundledTypeface265(): Typeface = FontResources.getFont(context, R.font.roboto_medium)

    private fun loadBundledTypeface263(): Typeface = FontResources.getFont(context, R.font.roboto_regular)

    private fun loadBundledTypeface257(): Typeface = FontResources.getFont(context, R.font.roboto_condensed_bold)

    private fun loadBundledTypeface262(): Typeface = FontResources.getFont(context, R.font.roboto_light)

    private fun loadBundledTypeface259(): Typeface = FontResources.getFont(context, R.font.roboto_condensed_medium)

    // Returns null when the file is missing or could not be parsed as a font.
    private fun loadTypefaceFile(file: File): Typeface? {
        if (!file.exists()) {
            return null
        }

        return try {
            // A result equal to Typeface.DEFAULT counts as unreadable, so callers fall back or
            // delete the file instead of showing the default face as the custom one.
            Typeface.createFromFile(file).takeIf { it != Typeface.DEFAULT }
        } catch (exception: RuntimeException) {
            null
        }
    }

    // Index 0 of the styled attributes selects the styled variant of the font set.
    fun resolveTypeface(baseTypeface: Typeface?, styledAttributes: TypedArray? = null): Typeface {
        // A null array or a missing index reads as false. For example, a bold base typeface with
        // index 0 set to true gives the styled bold face.
        val wantsStyled = styledAttributes?.getBoolean(0, false) == true
        val wantsBold = baseTypeface?.isBold == true
        return fontSet.selectTypeface(wantsStyled, wantsBold)
    }

    /** The typeface for a text view; @see resolveTypeface */
    fun resolve(baseTypeface: Typeface?, styledAttributes: TypedArray?): Typeface = resolveTypeface(baseTypeface, styledAttributes)

    /**
     * Lists the fonts folder on the IO dispatcher, then shows the dialog from the launcher's
     * scope; a missing folder makes listFiles return null, which becomes an empty list.
     */
    fun launchFontLoad(ln: LauncherHost) {
        ln.launch {
            val knownFonts = withContext(Dispatchers.IO) {
                getFontsDir().listFiles()?.toList() ?: emptyList()
            }
            ln.dialogManager.show(TypefaceDialog.TypefaceOptions(ln) {
                // The options are built from the listing taken above, so a font that appears
                // afterwards shows only when the dialog is opened again.
                showFontPickerDialog(this as TypefaceDialog.TypefaceOptions.OptionBuilder, ln, knownFonts)
            })
        }
    }

    /** Shows the font picker; @see launchFontLoad */
    fun showFontDialog(ln: LauncherHost) = launchFontLoad(ln)

    /** The name of the font in use, as the settings show it; @see getFontSummary */
    val fontName: String
        get() = getFontSummary()

    /**
     * Custom shows the stored file's display name, or the generic custom label when no name or an
     * empty name is stored. An unknown stored int reaches the else branch and throws
     * SwitchCaseException.
     */
    fun getFontSummary(): String {
        return when (getFontType()) {
            OPTION_CUSTOM -> getCustomFontFileName()?.takeIf { it.isNotEmpty() }?.toDisplayName() ?: context.getString(R.string.font_custom)
            OPTION_ROBOTO12 -> context.getString(R.string.font_roboto_modern)
            OPTION_ROBOTO -> context.getString(R.string.font_roboto)
            OPTION_DEFAULT -> context.getString(R.string.font_system_default)
            else -> throw SwitchCaseException(getFontType())
        }
    }

    /** The name the chooser shows for the font file [fileName]. */
    fun formatDisplayName(fileName: String): String = fileName.toDisplayName()

    /**
     * A blank name gives an empty string; otherwise the extension is stripped and the rest is
     * passed to TextFormatter.format with true.
     */
    private fun String.toDisplayName(): String {
        if (this.isBlank()) {
            return ""
        }
        return TextFormatter.format(this.stripExtension(), true).toString()
    }

    /**
     * true means headlines only (hybrid) and false means everywhere. The current mode is
     * preselected, and a pick is stored and applied at once through saveHybridMode.
     */
    private fun showFontOptionsDialog(ln: LauncherHost) {
        ln.dialogManager.show(MultiChoiceDialog<Boolean>(ln) { val builder = this
            builder.setTitle(R.string.font_custom_mode)
            builder.addRadioButton(true, R.string.font_mode_headlines)
            builder.addRadioButton(false, R.string.font_mode_everywhere)
            builder.select(isHybridMode())
            builder.onSingleSelectionComplete(
                dismissOnSelect = true,
                callback = { selected -> saveHybridMode(selected == true) }
            )
        })
    }

    private fun showFontSourceDialog(ln: LauncherHost) {
        ln.dialogManager.show(MultiChoiceDialog<Unit>(ln) { val builder = this
            builder.setTitle(R.string.font_import)
            builder.positiveButton(R.string.font_import) {
                // Any MIME type is offered; the copied file is checked later by loadTypefaceFile,
                // and one that cannot be parsed is deleted.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                // With no activity nothing is launched. Otherwise the result returns through
                // onActivityResult with IMPORT_FONT_REQUEST.
                ln.activity?.startActivityForResult(intent, IMPORT_FONT_REQUEST)
            }
        })
    }

    /**
     * Adds the three standard options, then the active custom font if found, then the readable
     * history, then preselects the active option and wires the selection callback.
     */
    private fun showFontPickerDialog(builder: TypefaceDialog.TypefaceOptions.OptionBuilder, ln: LauncherHost, knownFonts: List<File>) {

        builder.setTitle(R.string.font_picker_title)

        builder.addOption(StandardFontOption(OPTION_DEFAULT), R.string.font_system_default, fontToApply = getSystemTypeface())
        builder.addOption(StandardFontOption(OPTION_ROBOTO12), R.string.font_roboto_modern, description = context.getString(R.string.font_pair_format, context.getString(R.string.font_condensed_headings), context.getString(R.string.font_regular_titles)), fontToApply = loadBundledTypeface265())
        builder.addOption(StandardFontOption(OPTION_ROBOTO), R.string.font_roboto, description = context.getString(R.string.font_pair_format, context.getString(R.string.font_condensed_headings), context.getString(R.string.font_light_titles)), fontToApply = loadBundledTypeface256())

        val currentOption = StandardFontOption(getFontType())
        val currentFontName = getCustomFontFileName()
        // The custom entry is shown only when the type is custom and the stored name matches a
        // file in the listing.
        val currentFontFile = if (getFontType() == OPTION_CUSTOM) knownFonts.firstOrNull { it.name == currentFontName } else null
        val compatibleKnownFonts = when {
            // The active font is removed from the history and the rest is sorted newest first.
            // Without an active font the listing keeps listFiles order.
            currentFontFile != null -> knownFonts.filter { it != currentFontFile }.sortedByDescending { it.lastModified() }
            else -> knownFonts
        }

        if (currentFontFile != null) {
            // The preview uses the set's bold face, which is the custom face in both custom
            // layouts.
            builder.addOption(StandardFontOption(OPTION_CUSTOM), title = getFontSummary(), description = context.getString(R.string.font_custom_summary_format, context.getString(R.string.font_custom_mode), context.getString(if (isHybridMode()) R.string.font_mode_headlines else R.string.font_mode_everywhere), context.getString(R.string.tap_again_to_change)), fontToApply = fontSet.selectTypeface(styled = false, bold = true))
        }

        if (compatibleKnownFonts.isNotEmpty()) {
            builder.addHeader(R.string.font_recent)
            for (file in compatibleKnownFonts) {
                // Files that fail to parse are skipped without any message.
                val typeface = loadTypefaceFile(file) ?: continue
                builder.addOption(FontHistoryOption(file), title = file.name.toDisplayName(), fontToApply = typeface, clickPredicate = FontFileLongClickListener(file, this, builder, ln))
            }
        }

        builder.select(currentOption)
        builder.onSingleSelectionComplete(
            dismissOnSelect = true,
            callback = { selected ->
                when (selected) {
                    is FontHistoryOption -> selected.file?.takeIf { canUseCustomFont() }?.let { installFontFile(it) }
                    is StandardFontOption -> {
                        // Tapping the active custom entry opens the mode dialog and tapping
                        // another active entry does nothing. A different standard option is stored
                        // and applied.
                        if (selected == currentOption && selected.fontType == OPTION_CUSTOM) {
                            showFontOptionsDialog(ln)
                        } else if (selected != currentOption) {
                            saveFontType(selected.fontType)
                            applyFontSettings()
                        }
                    }
                    null -> Unit // nothing was chosen
                }
            }
        )
        builder.positiveButton(R.string.font_import) { ln.dialogManager.showFontSource(this, ln) }
    }

    // Evicts the least recently used fonts until the new font fits the count and size limits.
    private fun makeRoomForFont(fontFile: File): Boolean {

        // An oversized active custom font is deleted first; if that delete fails, the import
        // stops.
        if (!deleteOversizedCustomFont()) {
            return false
        }

        if (!fontFile.exists()) {
            return false
        }

        val fontFileSize = fontFile.length()

        doWhile@while (true) {

            // The new file is excluded so it is never evicted; a null listing counts as enough
            // room.
            val fonts = getFontsDir().listFiles()?.filter { it != fontFile } ?: return true

            if (fonts.isEmpty()) {
                break@doWhile
            }

            val totalSize = fonts.sumOf { font -> font.length() }

            // Example: others total 3,500,000 bytes and the new file is 600,000, so 4,100,000
            // exceeds 4,000,000 and the oldest is deleted. If the others then total 3,300,000, the
            // sum is 3,900,000 and the loop stops. Ten other files also trigger an eviction.
            if (fonts.size > MAX_TOTAL_FONT_COUNT || totalSize + fontFileSize > MAX_TOTAL_FONT_SIZE) {

                var oldestFontDeleted = false

                try {
                    // The oldest file by lastModified goes first; installFontFile refreshes that
                    // time, so recently used fonts survive longest.
                    oldestFontDeleted = fonts.minByOrNull { it.lastModified() }?.delete() == true
                } catch (ex: SecurityException) {
                    oldestFontDeleted = false
                }

                // If an eviction fails, the new file is deleted and failure is reported, so the
                // font is not installed.
                if (!oldestFontDeleted) {
                    fontFile.delete()
                    return false
                }
            } else break@doWhile
        }

        return true
    }

    /**
     * Returns true when there is nothing to delete or the delete worked, and false only when an
     * oversized active file could not be removed.
     */
    private fun deleteOversizedCustomFont(): Boolean {

        var result = true

        val fontName = getCustomFontFileName()

        if (fontName == null) {
            return result
        }

        val file = File(getFontsDir(), fontName)

        if (!file.exists()) {
            return result
        }

        if (file.length() <= MAX_SINGLE_FONT_SIZE) {
            return result
        }

        result = file.delete()

        return result
    }

    private fun applyFontSettings() {

        // With synchronous commits the whole app restarts; otherwise the set is rebuilt and the
        // host refreshes in place.
        if (shouldCommitSynchronously()) {
            LauncherUtil.restartApp(context)
        } else {
            reloadFontSet()
            host.host.refresh()
        }
    }

    private fun installFontFile(file: File) {
        val installDir = file.parentFile
        // The file must sit directly in the fonts folder and the entitlement must be held;
        // otherwise require throws IllegalArgumentException.
        require(installDir == getFontsDir())
        require(entitlements.pendingPurchase.isEntitled)
        try { file.setLastModified(System.currentTimeMillis()) /* mark as most recently used so it is evicted last */ }
        catch (ex: Exception) { ErrorReporter.report(ex) }
        saveFontFileName(file.name)
        saveFontType(OPTION_CUSTOM)
        applyFontSettings()
    }

    /**
     * True only when syncCommit is set and asyncCommitDisabled is not.
     */
    private fun shouldCommitSynchronously(): Boolean = FeatureFlags.syncCommit && !FeatureFlags.asyncCommitDisabled

    @Throws(IOException::class)
    private fun copyFontStream(inputStream: InputStream, displayName: String): Boolean {
        require(entitlements.pendingPurchase.isEntitled)
        val fontsDir = getFontsDir().apply { mkdir() }
        val fontFile = File(fontsDir, displayName)
        // A name containing separators or ".." that resolves outside the fonts folder is refused.
        // The stream is closed here because the use block below is never reached.
        if (fontFile.canonicalFile.parentFile != fontsDir.canonicalFile) {
            inputStream.close()
            return false
        }
        inputStream.use {
            // A file of the same name is overwritten.
            FileOutputStream(fontFile).use { output -> inputStream.copyTo(output) }
        }
        // A copy that cannot be parsed is deleted so it never enters the history.
        loadTypefaceFile(fontFile) ?: run { fontFile.delete(); return false }
        val enforceLimits = makeRoomForFont(fontFile)
        if (!enforceLimits) return false
        installFontFile(fontFile)
        return true
    }

    private fun importFontUri(uri: Uri): Boolean {
        val fileInfo = queryFileInfo(uri) ?: return false
        // Uses the provider's reported size: for example, 9,000,000 bytes exceeds the 8,000,000
        // limit and is refused before anything is opened.
        if (fileInfo.fileSize > MAX_SINGLE_FONT_SIZE * MAX_FONT_SIZE_MB) return false
        val resolver = context.contentResolver
        val inputStream = uri.let(resolver::openInputStream) ?: return false
        val fileName = fileInfo.fileName ?: return false
        return copyFontSafely(inputStream, fileName)
    }

    /**
     * Any exception, including a failed entitlement require, is reported through
     * hideLauncherException and turned into false.
     */
    private fun copyFontSafely(inputStream: InputStream, displayName: String): Boolean {
        return try {
            copyFontStream(inputStream, displayName)
        } catch (exception: Exception) {
            hideLauncherException(exception)
            false
        }
    }

    private fun queryFileInfo(uri: Uri): FileInfo? {
        val contentResolver = context.contentResolver

        // A SecurityException returns null silently; other failures are reported first. A null
        // cursor also gives null.
        val cursor = try {
            contentResolver.query(uri, null, null, null, null)
        } catch (securityException: SecurityException) {
            return null
        } catch (exception: Exception) {
            hideLauncherException(exception)
            return null
        } ?: return null

        return try {
            // cursor.use closes the cursor on every path, and an empty result gives null.
            cursor.use { queryResult ->
                if (!queryResult.moveToFirst()) {
                    return@use null
                }

                FileInfo(
                    fileName = queryResult.getString(queryResult.getColumnIndex(OpenableColumns.DISPLAY_NAME)),
                    fileSize = queryResult.getLong(queryResult.getColumnIndex(OpenableColumns.SIZE))
                )
            }
        } catch (securityException: SecurityException) {
            null
        } catch (exception: Exception) {
            hideLauncherException(exception)
            null
        }
    }

    private fun saveFontFileName(fileName: String) {
        // With commit true the write is synchronous; otherwise the androidx edit helper applies it
        // asynchronously.
        preferences.edit(commit = shouldCommitSynchronously()) {
            putString(CUSTOM_FONT_FILE_NAME_PREF, fileName)
        }
    }

    private fun saveHybridMode(enabled: Boolean) {
        preferences.edit(commit = shouldCommitSynchronously()) {
            putBoolean(CUSTOM_FONT_USE_HYBRID_MODE_PREF, enabled)
        }
        applyFontSettings()
    }

    private fun saveFontType(fontType: Int) {
        // For example, saveFontType(OPTION_CUSTOM) without an entitlement throws
        // IllegalArgumentException, and nothing is written.
        require(fontType != OPTION_CUSTOM || canUseCustomFont())
        preferences.edit(commit = shouldCommitSynchronously()) {
            putInt(FONT_TYPE_PREF, fontType)
        }
    }

    /** The folder of the imported fonts, the chooser's history (loadCustomFonts). */
    @get:JvmName("fontsDirectory")
    val fontsDir: File get() = getFontsDir()

    /** The launcher activities, which the font file picker starts from (OpenFileAction). */
    fun getActivityHolder(): ActivityHandler = host

    /** Fills the chooser [builder] with [knownFonts] in its history (FontOptionSelector); @see showFontPickerDialog */
    fun applyFontType(builder: TypefaceDialog.TypefaceOptions.OptionBuilder, ln: LauncherHost, knownFonts: List<File>) =
        showFontPickerDialog(builder, ln, knownFonts)

    /** @see saveFontType */
    fun applyFontType(fontType: Int) = saveFontType(fontType)

    /** @see getFontType */
    fun readFontType(): Int = getFontType()

    /** @see isHybridMode */
    fun isHybridModeEnabled(): Boolean = isHybridMode()

    /** @see saveHybridMode */
    fun setHybridMode(enabled: Boolean) = saveHybridMode(enabled)

    /** Makes the history font [file] the font in use; @see installFontFile */
    fun installFont(file: File?) {
        // A null file is ignored; otherwise the same requires as installFontFile apply.
        file?.let(::installFontFile)
    }

    /** @see showFontOptionsDialog */
    fun openFontOptions(ln: LauncherHost) = showFontOptionsDialog(ln)

    /** @see showFontSourceDialog */
    fun openFontSource(ln: LauncherHost) = showFontSourceDialog(ln)

    /** The bundled Roboto that the Roboto option shows in the chooser (FontDialogBuilder's preview). */
    fun getBundledTypeface(): Typeface = loadBundledTypeface256()

    /** Applies the stored font settings to the font set and the open activities; @see applyFontSettings */
    fun updateFontState() = applyFontSettings()

    /** The font dialog's main button (RefreshClickHandler): the launcher [ln] shows the stored font settings anew. */
    fun setClicked(ln: LauncherHost) = applyFontSettings()

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        // Other request codes return false so other listeners can handle them.
        if (requestCode != IMPORT_FONT_REQUEST) {
            return false
        }

        // A cancelled picker is consumed silently, with no error toast.
        if (resultCode != Activity.RESULT_OK) {
            return true
        }

        // A missing URI counts as a failure. On success installFontFile has already applied the
        // font, and the host refreshes again here.
        val imported = data?.data?.let(::importFontUri) == true
        if (imported) {
            host.host.refresh()
        } else {
            Toast.makeText(activity, R.string.font_import_error, Toast.LENGTH_SHORT).show()
        }

        return true
    }

    /**
     * Permission results are never handled here.
     */
    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        return false
    }
}
