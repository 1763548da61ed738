/*
 * Holds the launcher's icon settings, read live from SharedPreferences, and derives the icon pixel
 * size and matching density from the size type. The adaptive icon shape is kept as SVG-style path
 * data in companion AtomicReferences, together with a parsed Path, so every instance and static
 * caller sees the same shape. The init block restores that shape from preferences, and
 * refreshIconShape replaces it and reloads icons. The icon pack loads lazily in loadIconPack
 * behind a flag, which invalidate and setIconPack reset. The companion also converts drawables to
 * bitmaps and bitmaps to and from PNG bytes.
 */
package dralalio.launcher.icon

import dralalio.launcher.R
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import androidx.core.content.edit
import app.purchase.BitmapIcon
import shared.ErrorReporter
import androidx.core.graphics.PathParser
import app.purchase.ReinitItemInfoTask
import app.purchase.ReinitItemInfoTask.ReinitializationType
import common.UserManagerCompat
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.SystemStateStore
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.SwitchCaseException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

/**
 * Helper class to encapsulate all icon-related attributes.
 */
class IconManager(
        internal val context: Context,
        private val preferences: SharedPreferences,
        private val userManager: UserManagerCompat
) {

    init {
        context.packageManager
    }

    /**
     * Starts false, so the first loadIconPack call builds the pack.
     */
    private var iconPackLoaded = AtomicBoolean()
    /**
     * Initializers run in declaration order, so this reads the stored size type before iconDensity
     * below uses iconSizePx.
     */
    private var iconSizePx = getIconSizePx(iconSizeType)
    internal var iconPack: IconProvider? = null
    var iconDensity = getNearestDensity(iconSizePx)
        private set

    // Resource id of the system's adaptive icon mask path, 0 if not available
    private val maskResId = Resources.getSystem().getIdentifier("config_icon_mask", "string", "android")

    init {
        // The fallback is the same path as shape 3 (squircle), which is also iconShape's default.
        val savedShapePath = preferences.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null)
                ?: "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
        // Both references must be updated together, because getCachedShapePath returns the parsed
        // copy without checking it against the string.
        shapePath.set(savedShapePath)
        shapePathCache.set(PathParser.createPathFromPathData(savedShapePath))
    }

    val useRoundIcons: Boolean
            get() = preferences.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)

    val iconPackPackage: String?
        get() = preferences.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)

    val reshapeNonAdaptiveIcons: Boolean
        get() = preferences.getBoolean("dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", true)

    internal val iconShape
            get() = preferences.getInt("dralalio.launcher.key.ICON_SHAPE", 3)

    private val iconSizeType
            get() = preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", getDefaultIconSizeType())

    // 1: system mask, 2: circle, 3: squircle, 4: rounded square
    private val shapePathString: String
        get() {
            // Path coordinates lie in a 0 to 100 box; the circle is radius 50 centred at (50,50).
            // An unknown stored value throws instead of falling back.
            return when (iconShape) {
                1 -> loadMaskPath(context)
                2 -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
                3 -> "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
                4 -> "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z"
                else -> throw SwitchCaseException(iconShape)
            }
        }

    val currentShapeResId: Int
        get() = shapeResIdFor(iconShape)

    private var packIcons: List<IconGroup>? = null

    fun createIconAdapter(): IconLoader2 = IconLoader2(context, this, userManager, iconDensity, iconSizePx)

    fun getPackIcons(data: IconPackData): List<IconGroup>? {
        // A cached list is returned only for the selected pack; any other pack gets null, so its
        // icons have to be loaded.
        return if (iconPackPackage == data.packageName) packIcons else null
    }

    fun setIconSizeType(type: Int) {
        // Only the in-memory size and density change; the ICON_SIZE_TYPE preference is not written
        // here.
        iconSizePx = getIconSizePx(type)
        iconDensity = getNearestDensity(iconSizePx)
    }

    fun getIconSizePx(type: Int): Int {
        // Dimension resources for the size types -1 to 6
        val resId = when (type) {
            -1 -> R.dimen.icon_size_xxs
            0 -> R.dimen.icon_size_xs
            1 -> R.dimen.icon_size_s
            2 -> R.dimen.icon_size_m
            3 -> R.dimen.icon_size_l
            4 -> R.dimen.icon_size_xl
            5 -> R.dimen.icon_size_xxl
            6 -> R.dimen.icon_size_xxxl
            else -> throw SwitchCaseException(type)
        }

        return context.resources.getDimensionPixelSize(resId)
    }

    // Resource ids for the icon shapes 1 to 4
    internal fun shapeResIdFor(shape: Int): Int {
        return when (shape) {
            1 -> R.string.icon_shape_system
            2 -> R.string.icon_shape_circle
            3 -> R.string.icon_shape_squircle
            4 -> R.string.icon_shape_rounded_square
            else -> throw SwitchCaseException(shape)
        }
    }

    /** The default icon size type */
    fun getDefaultIconSizeType(): Int = context.resources.getInteger(R.integer.default_icon_size_type)

    /** Drops the loaded icon pack and the icon lists, so that they are loaded again when next used. */
    fun invalidate() {
        iconPackLoaded.set(false)
        // iconPack itself is kept until the next loadIconPack call replaces it.
        clearIconPacks()
    }

    private fun clearIconPacks() {
        packIcons = null
    }

    /** Stores the icons if the given icon pack is the selected one */
    fun setIconsForPack(data: IconPackData, packIcons: List<IconGroup>) {
        // Lists for a pack that is no longer selected are dropped, so a late result cannot replace
        // the current pack's icons.
        if (iconPackPackage == data.packageName) {
            this.packIcons = packIcons
        }
    }

    fun showIconShapeDialog(w: LauncherContext) {
        w.dialogManager.show(MultiChoiceDialog(w, ShapeOptionsLambda(this, w)))
    }

    /**
     * Stores the shape path of the selected shape if it changed (or [force] is set) and reloads all
     * icons.
     */
    fun refreshIconShape(w: LauncherContext, force: Boolean = false) {
        val currentShapePath = shapePath.get()
        val newShapePathString = shapePathString
        // An unchanged path returns early, so refreshShapeIfNeeded can call this freely for the
        // system mask and only reloads when the mask string differs.
        if (currentShapePath == newShapePathString && !force) return
        // The state store is invalidated first, then the new path is persisted and published, and
        // only then are icons reloaded, so the reload sees the new shape.
        SystemStateStore.invalidate(w)
        preferences.edit {
            putString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", newShapePathString)
        }
        shapePath.set(newShapePathString)
        shapePathCache.set(PathParser.createPathFromPathData(newShapePathString))

        // The reload runs as a coroutine in w's scope, so this method returns before the icons are
        // rebuilt.
        w.launch {
            ReinitItemInfoTask(w, ReinitializationType.ALL_ICONS, false).execute()
        }
    }

    fun refreshShapeIfNeeded(w: LauncherContext) {
        if (iconShape == 1) {
            refreshIconShape(w)
        }
    }

    @Synchronized
    fun loadIconPack(): IconProvider? {
        // The flag is set even when createIconPack returns null, so a failed pack is not retried
        // until invalidate or setIconPack clears the flag; the lock keeps two callers from both
        // building a pack.
        if (!iconPackLoaded.getAndSet(true)) {
            val packageName = iconPackPackage
            iconPack = createIconPack(packageName)
        }

        return iconPack
    }

    fun setIconPack(w: LauncherContext, item: IconPackInfo?) {
        iconPackLoaded.set(false)
        preferences.edit {
            // A null item stores null for both keys, which SharedPreferences treats as removing
            // them, so no pack is selected.
            putString("dralalio.launcher.key.ICON_PACK_PACKAGE", item?.packageName)
            putString("dralalio.launcher.key.ICON_PACK_LABEL", item?.label)
        }
        clearIconPacks()
        ReinitItemInfoTask(w, ReinitializationType.APP_ICONS_WITHOUT_LAUNCHER_ICON)
    }

    /** Makes [item] the icon pack of the whole launcher (see [setIconPack]). */
    fun installPack(w: LauncherContext, item: IconPackInfo) = setIconPack(w, item)

    fun createIconPack(packageName: String?): IconProvider? {
        if (packageName == null) return null
        // The name "~dots~" selects the built-in dots provider instead of an installed package.
        // Any exception while loading an installed pack yields null.
        return if ("~dots~" == packageName) DotsIconProvider(context) else {
            try {
                IconPackPicker.loadIconPack(context, packageName)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun setScaledIconSize(view: View) {
        // For example, 48 px gives (48 * 0.9167).toInt() = 44 px.
        val iconSize = (iconSizePx * 0.9167).toInt()
        view.setViewSize(iconSize)
    }

    /**
     * Sets a square size. The view must already have layout params, because they are read and
     * changed, then assigned back so the change is applied.
     */
    fun View.setViewSize(height: Int = iconSizePx) {
        val params = layoutParams
        params.height = height
        params.width = height
        layoutParams = params
    }

    private fun loadMaskPath(context: Context): String {
        // getIdentifier returns 0 when the system has no mask resource, and the circle path (as
        // for shape 2) is used then.
        if (maskResId == 0) {
            return "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"
        }
        return context.resources.getString(maskResId)
    }

    companion object {
        /**
         * Being in the companion, these values are shared by all IconManager instances.
         */
        var shapePath = AtomicReference<String>()
            private set
        private var shapePathCache = AtomicReference<Path>()

        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) return null
            // Bitmap-backed drawables return their own bitmap, without a new one being drawn.
            if (drawable is BitmapIcon) {
                return drawable.bitmap
            }
            if (drawable is android.graphics.drawable.BitmapDrawable) {
                val bitmap = drawable.bitmap
                if (bitmap != null) return bitmap
            }

            val bitmap: Bitmap? = when {
                // Drawables with no intrinsic size, such as color drawables that report -1, become
                // a 1x1 bitmap.
                drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 -> {
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single pixel bitmap as placeholder
                }
                else -> {
                    Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                }
            }

            return bitmap?.also {
                val canvas = Canvas(it)
                // setBounds changes the drawable's own bounds, so the drawable keeps the bitmap's
                // size after this call.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
        }

        fun bitmapToPng(bitmap: Bitmap): ByteArray? = try {
            // The capacity is the uncompressed ARGB size, for example 96x96 gives 36864 bytes. PNG
            // is lossless, so the quality of 100 has no effect. Only IOException is caught.
            val stream = ByteArrayOutputStream(bitmap.width * bitmap.height * 4)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
            stream.toByteArray()
        } catch (e: IOException) {
            ErrorReporter.report(e, "Could not write bitmap")
            null
        }

        /**
         * Builds a new Path on each call, so callers may change it; getCachedShapePath returns the
         * one shared object, which must not be changed.
         */
        fun parseShapePath(): Path = PathParser.createPathFromPathData(shapePath.get())

        fun getCachedShapePath(): Path = shapePathCache.get()

        fun decodeBitmapDrawable(bytes: ByteArray?): BitmapIcon? {
            if (bytes == null) return null
            val bitmap = try {
                // decodeByteArray returns null for data it cannot decode, and thrown exceptions
                // also give null.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
            } catch (e: Exception) {
                null
            }
            return bitmap?.let { BitmapIcon(it) }
        }

        /**
         * Returns the smallest density whose standard icon size is at least the given size, or 640
         * if there is none.
         */
        fun getNearestDensity(iconSizePx: Int): Int {
            val densities = intArrayOf(120, 160, 213, 240, 320, 480, 640)
            var nearestDensity = 640
            val standardIconSizeDp = 48
            // With DENSITY_DEFAULT 160, the sizes are 36, 48, 63.9, 72, 96, 144 and 192 px. The
            // loop runs from high to low and keeps the last match. For 60 px, 213 gives 63.9 and
            // qualifies while 160 gives 48 and does not, so the result is 213. For 200 px nothing
            // qualifies and the result stays 640.
            for (i in densities.indices.reversed()) {
                val size = densities[i] * standardIconSizeDp / DisplayMetrics.DENSITY_DEFAULT.toFloat()
                if (size >= iconSizePx) nearestDensity = densities[i]
            }
            return nearestDensity
        }
    }
}
