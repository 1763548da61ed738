/*
 * Loads the dialog's icon at index 0 on the IO dispatcher, then shows it in the image view on the
 * caller's context once the lookup returns.
 */
package dralalio.launcher.shortcut

import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

class IconLoader(
    private val dialogRef: AtomicReference<ItemChooserDialog?>,
    private val imageView: AppCompatImageView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The image view is only touched after this IO work completes.
        val drawable = withContext(Dispatchers.IO) {
            (dialogRef.get() as ItemChooserDialog).getIcon(0)
        }
        imageView.setImageDrawable(drawable)
    }
}
