/*
 * Captures the view on construction, then writes the image off the main thread and reports the
 * outcome with a toast. The bitmap is recycled only after the IO save returns, so saving never
 * reads a recycled bitmap.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.drawToBitmap
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The "/screenshot" command: draws [root] into a bitmap and saves it to the device's pictures. */
class PickerTask(host: LauncherHost, private val activity: Activity, root: ViewGroup) {

    init {
        // drawToBitmap throws if root has not been laid out, so construction must wait until
        // layout is done.
        val bitmap = root.drawToBitmap()
        host.launch {
            val saved = withContext(Dispatchers.IO) { save(bitmap) }
            bitmap.recycle()
            // The activity may have been destroyed while saving ran, so the toast is skipped then.
            if (!activity.isDestroyed) {
                Toast.makeText(activity, if (saved) "Screenshot saved" else "Screenshot failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun save(bitmap: Bitmap): Boolean {
        val resolver = activity.contentResolver
        val name = "launcher_${System.currentTimeMillis()}.png"
        // Below Q, insertImage signals failure by returning null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            return MediaStore.Images.Media.insertImage(resolver, bitmap, name, null) != null
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        // A null row means the insert failed.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        // A null stream also yields false; PNG ignores the quality value 100.
        return resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    }
}
