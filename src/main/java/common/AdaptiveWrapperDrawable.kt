package common

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconManager

/**
 * An adaptive icon rebuilt from the layers of an app's [AdaptiveIconDrawable], so that the icon renderer knows it draws
 * a full adaptive icon (which gets the launcher's shadow) rather than a legacy one. Its layers are drawn inside the
 * launcher's icon shape ([IconManager.getCachedShapePath], a path on 100 by 100) scaled to its bounds, not the
 * system's mask.
 */
class AdaptiveWrapperDrawable(background: Drawable?, foreground: Drawable?) : AdaptiveIconDrawable(background, foreground) {

    override fun draw(canvas: Canvas) {
        val shape = Path()
        IconManager.getCachedShapePath().transform(Matrix().apply { setScale(bounds.width() / 100f, bounds.height() / 100f) }, shape)
        val saved = canvas.save()
        // the layers' bounds are relative to this drawable's top left corner (as AdaptiveIconDrawable sets them)
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.clipPath(shape)
        background?.draw(canvas)
        foreground?.draw(canvas)
        canvas.restoreToCount(saved)
    }
}
