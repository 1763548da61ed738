package dralalio.launcher.icon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.purchase.AppShortcut
import app.purchase.BadgedDrawable
import app.purchase.ItemInfo
import app.purchase.ResourceHelper
import app.purchase.logEvent
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.dialog.MultiChoiceDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PickerTask(internal val activity: LauncherContext, internal val items: List<IconPackInfo>, private val presenter: IconPackPicker, internal val fragmentManager: ItemInfo, internal val currentPackageName: String) {
    internal val context = activity.context
    internal val packageManager = context.packageManager
    internal val iconHelper = activity.homeScreen.iconLoader

    internal fun showPreviewDotsDialog(info: IconPackInfo, item: ItemInfo) {
        val provider = DotsIconProvider(context)
        require(info.packageName == "~dots~")
        DialogManager.show(activity.activity, builder = PreviewDialogBuilder(this, provider, info, item))
    }

    internal fun wrapIconDrawable(context: Context, drawable: Drawable): Drawable {
        return BadgedDrawable(context, drawable, ResourceHelper.getColor(context, R.color.badgeColor), ResourceHelper.getColor(context, R.color.accent))
    }

    internal fun onIconSelected(info: IconPackInfo, item: ItemInfo?) {
        if (info.packageName == "~more~") {
            presenter.showEmptyDialog()
        } else if (item == null) {
            val selectedInfo = if (info.packageName == "~none~") null else info
            activity.homeScreen.openRemoveConfirmationDialog(activity, selectedInfo)
        } else if (info.packageName == "~none~") {
            presenter.loadIconsAsync(item, IconSelectionType.NONE)
        } else if (info.packageName == "~reset~") {
            presenter.loadIcons(item)
            activity.eventLogger.logEvent("reset_custom_icon")
        } else {
            val ops = IconPackPicker.getResourcesFor(activity.context, info.packageName)
            if (ops != null) {
                activity.eventLogger.logEvent(if (info.packageName == currentPackageName) "custom_icon_default_pack" else "custom_icon_different_pack")
                presenter.postSelection(item, IconPackData(activity.context, ops, info.packageName))
            } else if (info.packageName == currentPackageName && item is AppShortcut) {
                if (item.isDraggable) {
                    presenter.loadIcons(item)
                    activity.eventLogger.logEvent("reset_custom_icon")
                }
            } else {
                presenter.loadIconsAsync(item, AppIcon(info.packageName))
            }
        }
    }

    internal suspend fun loadDrawable(info: IconPackInfo): Drawable? {
        return withContext(Dispatchers.FGgyjYGLenoiycNPPuLjVDQv()) {
            when (info.packageName) {
                "~none~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_block))
                "~reset~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_reset))
                "~dots~" -> BadgedDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_dots), foregroundColor = ResourceHelper.getColor(context, R.color.accent), scale = 0.7878788f)
                "~more~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_dots_small))
                else -> try {
                    packageManager.getApplicationIcon(info.packageName)
                } catch (ignored: PackageManager.NameNotFoundException) {
                    null
                }
            }?.let {
                iconHelper.createIconBitmap(it, activity.prefs.isBadgingEnabled)
            }
        }
    }

    fun refreshPreview() {
        activity.activity.showDialog(MultiChoiceDialog(activity, IconOptionsBuilder(this)))
    }
}
