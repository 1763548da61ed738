package dralalio.launcher.text

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import dralalio.launcher.R
import dralalio.launcher.TestLauncher
import dralalio.launcher.settings.SettingsViews
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FontImportProTest {
    class Picked : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf("Pacifico.ttf", 1000L)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File("src/main/res/font/roboto_light.ttf"), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun unpaidImportIsRefusedAndHistoryPickIgnored() {
        Robolectric.setupContentProvider(Picked::class.java, "org.example.picked")
        val settings = FontScreens.openChooser()
        val host = settings.appComponent()
        SettingsViews.clickText(settings.window.decorView, FontScreens.HISTORY_FONT)
        assertEquals(0, host.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 0))

        host.fontManager.onActivityResult(settings, 5404, Activity.RESULT_OK, Intent().setData(Uri.parse("content://org.example.picked/1")))
        TestLauncher.waitFor(2) { false }
        assertFalse(File(TestLauncher.app.filesDir, "fonts/Pacifico.ttf").exists())
        assertEquals(0, host.preferences.getInt("dralalio.launcher.key.FONT_TYPE", 0))
        assertEquals(settings.getString(R.string.font_import_error), ShadowToast.getTextOfLatestToast())
    }
}
