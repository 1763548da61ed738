/*
 * Turns launcher activities and arbitrary drawables into square, iconSize-pixel bitmaps.
 * createIconInfo picks the source drawable, and createBitmapInfo and createBadgedBitmap render it
 * and add a per-user badge. createIconBitmap sends drawing either through adaptive wrapping or
 * straight to renderBitmap, depending on a feature flag. Every render draws through one shared
 * Canvas, whose target bitmap is set before and cleared after each draw. createIconBitmap is
 * synchronized, and every render path passes through it.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.os.UserHandle

import dralalio.launcher.R
import common.AdaptiveWrapperDrawable
import app.purchase.AppInfo
import app.purchase.BadgedDrawable
import app.purchase.BaseGlyphDrawable
import common.BitmapDrawableWrapper
import app.purchase.BitmapIcon
import common.DotsDrawable
import common.ErrorReporter
import common.ResourceHelper
import common.StringHelper
import common.UserManagerCompat
import dralalio.launcher.util.FeatureFlags

import java.io.IOException
import java.util.HashMap

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class IconLoader2(context: Context, private val cache: IconManager, private val userManager: UserManagerCompat, private val density: Int, extra: Int) {
	private val context: Context
	private val iconSize: Int
	private val canvas: Canvas
	private val packageManager: PackageManager
	private val iconScaler: IconScaler
	private val shadowRenderer: ShadowRenderer

	init {
		this.context = context
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size)
		canvas = Canvas()
		// Every draw on this canvas clears dithering and sets bitmap filtering, so scaled
		// drawables are smoothed.
		canvas.setDrawFilter(PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG))
		packageManager = context.getPackageManager()
		iconScaler = IconScaler.create(iconSize)
		shadowRenderer = ShadowRenderer(iconSize)
	}

	/**
	 * Fits the drawable into the square while keeping its aspect ratio, and centers it. With
	 * iconSize 100 and a 200x100 drawable, aspectRatio is 2, so the bounds become (0, 25, 100,
	 * 75). A zero intrinsic height is treated as square.
	 */
	private fun renderBitmap(drawable: Drawable, isIcon: Boolean): Bitmap {
		val aspectRatio = if (drawable.getIntrinsicHeight() > 0) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight().toFloat() else 1f
		var width = iconSize
		var height = iconSize
		if (aspectRatio < 1) width = (width * aspectRatio).toInt()
		if (aspectRatio > 1) height = (height / aspectRatio).toInt()
		if (drawable is PaintDrawable) {
			drawable.setIntrinsicWidth(width)
			drawable.setIntrinsicHeight(height)
		} else if (drawable is BitmapDrawable) {
			// A bitmap with no density would otherwise report its raw pixel size; giving it the
			// display density makes its intrinsic size match the screen.
			if (drawable.getBitmap() != null && drawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) drawable.setTargetDensity(context.getResources().getDisplayMetrics())
		}
		val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
		canvas.setBitmap(bitmap)
		// Scaling is about the bitmap's center, so a shrunk icon stays centered; drawables that
		// are not icons keep scale 1.
		val scale = if (isIcon) iconScaler.getScale(drawable) else 1f
		canvas.scale(scale, scale, (iconSize / 2).toFloat(), (iconSize / 2).toFloat())
		val sourceWidth = canvas.getWidth()
		val sourceHeight = canvas.getHeight()
		if (aspectRatio == 1f) {
			drawable.setBounds(0, 0, sourceWidth, sourceHeight)
		} else if (aspectRatio > 1) {
			val adjustedHeight = sourceHeight / aspectRatio
			val top = ((sourceHeight - adjustedHeight) / 2).toInt()
			drawable.setBounds(0, top, sourceWidth, top + adjustedHeight.toInt())
		} else if (aspectRatio < 1) {
			val adjustedWidth = sourceWidth * aspectRatio
			val left = ((sourceWidth - adjustedWidth) / 2).toInt()
			drawable.setBounds(left, 0, left + adjustedWidth.toInt(), sourceHeight)
		}
		drawable.draw(canvas)
		canvas.setBitmap(null)
		// The shadow renderer reads a copy of the finished bitmap, because it draws back onto the
		// same bitmap.
		if (drawable is AdaptiveWrapperDrawable || drawable is BaseGlyphDrawable || drawable is DotsDrawable) {
			canvas.setBitmap(bitmap)
			shadowRenderer.draw(Bitmap.createBitmap(bitmap), canvas)
			canvas.setBitmap(null)
		}
		return bitmap
	}

	/**
	 * With adaptive rendering on, normalizeIconSize becomes createWrappedBitmap's useBadge, which
	 * decides whether plain drawables get wrapped in a BadgedDrawable.
	 */
	@Synchronized private fun createIconBitmap(drawable: Drawable, isIcon: Boolean, normalizeIconSize: Boolean): Bitmap {
		return if (FeatureFlags.useAdaptiveIconRendering) createWrappedBitmap(drawable, isIcon, normalizeIconSize) else renderBitmap(drawable, isIcon)
	}

	private fun createBadgedBitmap(drawable: Drawable, user: UserHandle?, normalizeIconSize: Boolean, isIcon: Boolean): Bitmap {
		val bitmap = createIconBitmap(drawable, isIcon, normalizeIconSize)
		// A user in quiet mode gets no badge. If the badged result can't be turned into a bitmap,
		// the unbadged one is returned.
		val userForBadge = if (user != null && userManager.isQuietModeEnabled(user)) null else user
		return if (userForBadge != null) (IconManager.drawableToBitmap(packageManager.getUserBadgedIcon(BitmapDrawableWrapper(bitmap), userForBadge)) ?: bitmap) else bitmap
	}

	/**
	 * For an AppIcon selection, or for the dots pack with no selection, the plain icon is rendered
	 * first. This inner call passes no pack or selection, so it can't recurse again, and its
	 * dominant color goes into cd.position, where DotsIconProvider.loadIcon reads it.
	 */
	fun createIconInfo(info: LauncherActivityInfo, cd: AppInfo, e: IconPack?, item: IconSelection?, isIcon: Boolean, normalizeIconSize: Boolean = true): IconData? {
		val useDefault: Boolean
		if (item is AppIcon || (item == null && e is DotsIconProvider)) {
			val bitmapInfo = createIconInfo(info, cd, null, null, isIcon)
			val dominantColor = bitmapInfo?.dominantColor
			if (dominantColor != null) cd.position = dominantColor
		}
		// An explicit selection wins: an AppIcon loads from the icon pack named by its package,
		// and an ItemChooserDialog supplies its own drawable.
		var drawable: Drawable? = if (item is AppIcon) {
			val iconPack = cache.createIconPack(item.packageName)
			iconPack?.loadIcon(info, cd)
		} else if (item is ItemChooserDialog) {
			item.getDrawable()
		} else {
			null
		}
		if (drawable == null) {
			var useDefaultMask = false
			// Fallback order is the current pack (skipped for an IconSelectionType), then the
			// manifest round icon, then the activity's own icon. The round icon is tried only when
			// adaptive rendering is off and an icon is requested.
			if (e != null && item !is IconSelectionType) {
				drawable = e.loadIcon(info, cd)
				if (drawable == null) useDefaultMask = true
			}
			if (!FeatureFlags.useAdaptiveIconRendering && drawable == null && isIcon) drawable = loadRoundIcon(info.getComponentName())
			if (drawable == null) try {
				drawable = info.getIcon(density)
			} catch (e: Resources.NotFoundException) {
				ErrorReporter.report(e)
			}
			// useDefault marks icons that get size normalization. That happens when there is no
			// pack, for an IconSelectionType, or when the pack lacks the icon and its mask cannot
			// be applied; a successfully masked icon is not normalized.
			if (e != null) {
				if (useDefaultMask && drawable != null) {
					val iconMask = e.getMask(iconSize)
					val result = iconMask.applyMask(context, drawable)
					if (result != null) {
						drawable = result
						useDefault = false
					} else {
						useDefault = true
					}
				} else {
					useDefault = item is IconSelectionType
				}
			} else {
				useDefault = true
			}
			// Happens when every source failed, including a missing activity icon resource.
			if (drawable == null) return null
		} else {
			// A drawable from an explicit selection is never normalized.
			useDefault = false
		}
		return createBitmapInfo(drawable, info.getUser(), useDefault && normalizeIconSize)
	}

	/**
	 * An AdaptiveIconDrawable is rebuilt from its background and foreground layers, and glyph and
	 * wrapper drawables are drawn as they are. Other drawables are wrapped in a BadgedDrawable
	 * with the default badge background only when useBadge is set. In that case the icon scale is
	 * reduced by a fixed factor so the drawable sits inside that background.
	 */
	private fun createWrappedBitmap(drawable: Drawable, isIcon: Boolean, useBadge: Boolean): Bitmap {
		return if (drawable is AdaptiveIconDrawable) {
			renderBitmap(AdaptiveWrapperDrawable(drawable.getBackground(), drawable.getForeground()), isIcon)
		} else if (drawable is BaseGlyphDrawable || drawable is AdaptiveWrapperDrawable) {
			renderBitmap(drawable, isIcon)
		} else if (useBadge) {
			val scale = if (isIcon) iconScaler.getScale(drawable) else 1f
			val wrapped = BadgedDrawable(context, drawable, backgroundColor = ResourceHelper.getColor(context, R.color.icon_badge_default), scale = scale * 0.7878788f)
			renderBitmap(wrapped, isIcon)
		} else {
			renderBitmap(drawable, isIcon)
		}
	}

	// Looks up the roundIcon attribute declared for the component in its app's manifest
	private fun loadRoundIcon(name: ComponentName): Drawable? {
		// Only start tags carrying an icon attribute count. The application's roundIcon is kept as
		// a fallback, while an activity or alias whose name equals the class name replaces it and
		// ends the scan. A value such as "@123" is read as resource id 123. A missing package, a
		// bad value or a parse error all give null.
		val attrs = HashMap<String, String>()
		try {
			val appResources = packageManager.getResourcesForApplication(name.getPackageName())
			val parser = appResources.getAssets().openXmlResourceParser("AndroidManifest.xml")
			var icon: String? = null
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) continue
				val tagName = parser.getName()
				for (i in 0 until parser.getAttributeCount()) attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i))
				if (!attrs.containsKey("icon")) {
					attrs.clear()
					continue
				}
				if (StringHelper.isEqual(tagName, "application")) {
					icon = attrs["roundIcon"]
				} else if (StringHelper.isEqual(tagName, "activity") || StringHelper.isEqual(tagName, "activity-alias")) {
					if (attrs.containsKey("name") && StringHelper.isEqual(attrs["name"], name.className)) {
						icon = attrs["roundIcon"]
						break
					}
				}
				attrs.clear()
			}
			parser.close()
			return if (icon != null) appResources.getDrawableForDensity(icon.substring(1).toInt(), density, null) else null
		} catch (e: PackageManager.NameNotFoundException) {
		} catch (e: Resources.NotFoundException) {
		} catch (e: IOException) {
		} catch (e: XmlPullParserException) {
		} catch (e: NumberFormatException) {
		} catch (e: IndexOutOfBoundsException) {
		}
		return null
	}

	/**
	 * A null drawable gives null. Otherwise the drawable is always rendered as an icon, with flag
	 * controlling normalization.
	 */
	fun getBadgedDrawable(drawable: Drawable?, user: UserHandle?, flag: Boolean = true): Drawable? = if (drawable != null) BitmapIcon(createBadgedBitmap(drawable, user, flag, true)) else null

	/**
	 * Looks the resource up by its full name, and i is the density to load it at. An unknown name
	 * or any exception gives null.
	 */
	fun loadShortcutIcon(resource: Intent.ShortcutIconResource, i: Int): Drawable? {
		try {
			val appResources = packageManager.getResourcesForApplication(resource.packageName)
			if (appResources != null) {
				val resourceId = appResources.getIdentifier(resource.resourceName, null, null)
				return appResources.getDrawableForDensity(resourceId, i, null)
			}
		} catch (e: Exception) {
		}
		return null
	}

	/** Drops the loaded icon pack and its icon lists, so that they are loaded again with the current settings. */
	fun invalidate() = cache.invalidate()

	/**
	 * IconData wraps the badged bitmap; flag is passed on as normalizeIconSize.
	 */
	fun createBitmapInfo(drawable: Drawable, user: UserHandle?, flag: Boolean, isIcon: Boolean = true): IconData = IconData(createBadgedBitmap(drawable, user, flag, isIcon))
}
