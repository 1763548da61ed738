/*
 * Supplies icons drawn as colored dot drawables instead of images. Each dot's color comes from an
 * item's position value, and IconLoader2.createIconInfo first stores the regular icon's dominant
 * color there. A zero value falls back to a default color resource, and DotsColorHelper combines
 * the chosen value with the fixed base color.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.graphics.drawable.Drawable

import dralalio.launcher.R
import app.purchase.AppInfo
import app.purchase.ColorUtils
import common.DotsColorHelper
import common.DotsDrawable
import common.IconPackDefaults
import common.ResourceHelper
import common.ScreenItem
import dralalio.launcher.shortcut.ShortcutInfo2

class DotsIconProvider(context: Context) : IconPack(context, context.getResources(), PACKAGE, IconPackDefaults.getDefaultTheme(), null, null, null, 1f) {
	private val dotsColor = ColorUtils.withAlpha(-1, 84)

	companion object {
		const val PACKAGE = "~dots~"
	}

	private fun createDotsDrawable(i: Int): Drawable {
		val color = DotsColorHelper.resolveColor(dotsColor, i)
		return DotsDrawable(context, color)
	}

	override fun loadIcon(info: LauncherActivityInfo, cd: AppInfo): Drawable? {
		val i = cd.position
		// Zero means no color was stored, for example when the regular icon could not be rendered,
		// so the default dot color is used instead.
		return createDotsDrawable(if (i == 0) ResourceHelper.getColor(context, R.color.dot_icon_default) else i)
	}

	override fun getShortcutDrawable(shortcut: ShortcutInfo2): Drawable {
		// iconResId must be non-null or this throws; a value of zero falls through to stateCode.
		val i = shortcut.iconResId!!.takeIf { it != 0 }
		return createDotsDrawable(i ?: shortcut.stateCode)
	}

	fun getItemDrawable(item: ScreenItem): Drawable {
		val i = item.position
		return createDotsDrawable(if (i == 0) ResourceHelper.getColor(context, R.color.dot_icon_default) else i)
	}
}
