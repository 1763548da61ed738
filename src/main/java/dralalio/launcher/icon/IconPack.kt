package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.purchase.AppInfo
import dralalio.launcher.shortcut.ShortcutInfo2

/**
 * An installed icon pack, read from its appfilter.xml.
 *
 * @param icons drawable names of the pack by component ("ComponentInfo{package/class}")
 * @param iconBack drawable drawn behind icons the pack has no icon for
 * @param iconUpon drawable drawn above them
 * @param iconMask drawable whose opaque parts are cut out of them
 * @param scale size of such an icon relative to the back drawable
 */
open class IconPack(
    context: Context,
    resources: Resources,
    packageName: String,
    private val icons: Map<String, String>,
    private val iconBack: String?,
    private val iconUpon: String?,
    private val iconMask: String?,
    private val scale: Float,
) : IconPackData(context, resources, packageName) {

    /**
     * @return the pack's icon for the activity, or null if the pack has none
     */
    open fun loadIcon(info: LauncherActivityInfo, cd: AppInfo): Drawable? =
        loadComponentIcon(info.componentName)

    /**
     * @return the pack's icon for the activity the shortcut belongs to, or null if the pack has none
     */
    open fun getShortcutDrawable(shortcut: ShortcutInfo2): Drawable? {
        val activityName = shortcut.activityName ?: return null
        return loadComponentIcon(ComponentName(shortcut.packageName, activityName))
    }

    private fun loadComponentIcon(component: ComponentName): Drawable? {
        val name = icons["ComponentInfo{${component.packageName}/${component.className}}"] ?: return null
        return loadDrawable(name)
    }

    /**
     * @return the pack's back, mask and upon drawables, applied at [size] pixels
     */
    fun getMask(size: Int): IconMask = IconMask(size)

    inner class IconMask(private val size: Int) {

        /**
         * Draws [drawable] the way the pack themes icons it doesn't have: scaled onto the back drawable, cut by
         * the mask and covered by the upon drawable.
         *
         * @return the themed icon, or null if the pack defines none of the three drawables
         */
        fun applyMask(context: Context, drawable: Drawable): Drawable? {
            val back = iconBack?.let { loadDrawable(it) }
            val upon = iconUpon?.let { loadDrawable(it) }
            val mask = iconMask?.let { loadDrawable(it) }
            if (back == null && upon == null && mask == null) {
                return null
            }

            val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            back?.let {
                it.setBounds(0, 0, size, size)
                it.draw(canvas)
            }

            // The icon goes on a layer of its own so that the mask cuts only the icon, not the back
            val layer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val layerCanvas = Canvas(layer)
            val inset = (size * (1f - scale) / 2f).toInt()
            drawable.setBounds(inset, inset, size - inset, size - inset)
            drawable.draw(layerCanvas)
            if (mask != null) {
                val maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                mask.setBounds(0, 0, size, size)
                mask.draw(Canvas(maskBitmap))
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                layerCanvas.drawBitmap(maskBitmap, 0f, 0f, paint)
            }
            canvas.drawBitmap(layer, 0f, 0f, null)

            upon?.let {
                it.setBounds(0, 0, size, size)
                it.draw(canvas)
            }
            return BitmapDrawable(context.resources, result)
        }
    }
}
