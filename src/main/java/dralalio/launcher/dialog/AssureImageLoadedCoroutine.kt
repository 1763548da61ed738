package dralalio.launcher.dialog

import android.widget.ImageView
import dralalio.launcher.util.ActivityOptionsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Loads the item's drawable, shows it only while the scope is still active, then fades the icon in.
internal class AssureImageLoadedCoroutine(
    private val item: ItemAdapter.CheckableItem<*>,
    private val icon: ImageView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(loadScope: CoroutineScope) {
        // The result is kept on the item even when the scope was cancelled.
        item.drawable = item.onClick?.invoke()
        // A cancelled scope leaves the icon untouched.
        if (loadScope.isActive) icon.setImageDrawable(item.drawable)
        ActivityOptionsHelper.fadeInAnimator(icon).setDuration(200L)
    }
}
