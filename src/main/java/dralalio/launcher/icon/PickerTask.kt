/*
 * Shows the icon pack picker and carries out the choice made in it. refreshPreview opens a
 * MultiChoiceDialog built by IconOptionsBuilder from this task, and ApplyPackSuspend loads each
 * row's icon through loadDrawable on the IO dispatcher. onIconSelected routes a chosen row by its
 * package name. The "~more~", "~none~" and "~reset~" entries are handled separately from real
 * packages. With no target item the choice goes to the launcher-wide icon manager; otherwise it
 * goes to the presenter. The "~dots~" entry opens PreviewDialogBuilder, which cycles sample items
 * with fades until its coroutine is cancelled.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.purchase.AppShortcut
import app.purchase.BadgedDrawable
import app.purchase.ItemInfo
import common.ResourceHelper
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.DialogContentView
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.ActivityOptionsHelper
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The icon pack picker: a radio list of [items] for the whole launcher ([targetApp] null) or for one app or
 * shortcut, and what happens when one is chosen.
 */
class PickerTask(internal val activity: LauncherContext, internal val items: List<IconPackInfo>, private val presenter: IconPackPicker, internal val targetApp: ItemInfo?, internal val currentPackageName: String) {
    internal val context = activity.context
    /**
     * Used by loadDrawable to fetch the app icon of a real package.
     */
    internal val packageManager = context.packageManager
    internal val iconHelper = activity.iconCache

    /** Loads the icon of a row of the picker. */
    internal inner class ApplyPackSuspend(
            private val iconPackInfo: IconPackInfo,
            private val builder: MultiChoiceDialog<IconPackInfo>.Builder
    ) : suspend () -> Drawable? {
        override suspend fun invoke(): Drawable? = this@PickerTask.loadDrawable(iconPackInfo)
    }

    internal fun showPreviewDotsDialog(info: IconPackInfo, item: ItemInfo?) {
        val provider = DotsIconProvider(context)
        // Only the dots entry may open this preview; any other package name throws
        // IllegalArgumentException.
        require(info.packageName == "~dots~")
        activity.dialogManager.show(PreviewDialogBuilder(provider, info, item))
    }

    /**
     * Same badge as the dots row in loadDrawable, but with the default scale.
     */
    internal fun wrapIconDrawable(context: Context, drawable: Drawable): Drawable {
        return BadgedDrawable(context, drawable, ResourceHelper.getColor(context, R.color.badgeColor), ResourceHelper.getColor(context, R.color.accent))
    }

    /**
     * "~more~" is checked before the target, so it opens the empty dialog in both modes. With no
     * target item, "~none~" becomes a null pack for the whole launcher.
     */
    internal fun onIconSelected(info: IconPackInfo, item: ItemInfo?) {
        if (info.packageName == "~more~") {
            presenter.showEmptyDialog()
        } else if (item == null) {
            val selectedInfo = if (info.packageName == "~none~") null else info
            activity.iconManager.setIconPack(activity, selectedInfo)
        } else if (info.packageName == "~none~") {
            presenter.loadIconsAsync(item, IconSelectionType.NONE)
        } else if (info.packageName == "~reset~") {
            presenter.loadIcons(item)
            activity.eventLogger.logEvent("reset_custom_icon")
        } else {
            // A non-null result means the package's resources are readable, so its icons are
            // offered through IconPackData. The logged event records whether that package is the
            // current one.
            val ops = IconPackPicker.getResourcesForPackage(activity.context, info.packageName)
            if (ops != null) {
                activity.eventLogger.logEvent(if (info.packageName == currentPackageName) "custom_icon_default_pack" else "custom_icon_different_pack")
                presenter.postSelection(item, IconPackData(activity.context, ops, info.packageName))
            } else if (info.packageName == currentPackageName && item is AppShortcut) {
                if (item.isDraggable) {
                    presenter.loadIcons(item)
                    activity.eventLogger.logEvent("reset_custom_icon")
                }
            } else {
                // Any other unreadable package falls back to that package's own app icon.
                presenter.loadIconsAsync(item, AppIcon(info.packageName))
            }
        }
    }

    internal suspend fun loadDrawable(info: IconPackInfo): Drawable? {
        // Drawable and PackageManager lookups run on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            when (info.packageName) {
                "~none~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_block))
                "~reset~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_reset))
                "~dots~" -> BadgedDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_dots), foregroundColor = ResourceHelper.getColor(context, R.color.accent), backgroundColor = ResourceHelper.getColor(context, R.color.badgeColor), scale = 0.7878788f)
                "~more~" -> wrapIconDrawable(context, ResourceHelper.getDrawable(context, R.drawable.ic_dots_small))
                else -> try {
                    packageManager.getApplicationIcon(info.packageName)
                } catch (ignored: PackageManager.NameNotFoundException) {
                    null
                }
            }?.let {
                // Every icon that was found, special or real, is badged through the icon cache.
                iconHelper.getBadgedDrawable(it, null)
            }
        }
    }

    fun refreshPreview() {
        // Each call shows a new dialog built from this task's current items.
        activity.dialogManager.show(MultiChoiceDialog<IconPackInfo>(activity, IconOptionsBuilder(this)))
    }

    internal inner class PreviewDialogBuilder(
            private val dotsIconProvider: DotsIconProvider,
            private val iconPackInfo: IconPackInfo,
            private val item: ItemInfo?) : (ConfirmDialog.Builder) -> Unit {
        val pickerTask: PickerTask get() = this@PickerTask

        override fun invoke(builder: ConfirmDialog.Builder) {
            builder.setTitleRes(R.string.dots_icon_pack)
            // The layout's view is handed to startPreview once it is created.
            builder.setTheme(R.layout.dialog_preview_dots, ::startPreview)
            // main button: Apply (Pro) or the purchase offer; second button: Cancel, back to the icon pack picker
            if (activity.purchaseModel.getPurchaseState().isPremium()) {
                builder.setButtons(context.getText(R.string.apply)) { _: DialogContentView, _: View ->
                    onIconSelected(iconPackInfo, item)
                }
            } else {
                builder.setPreviewFeature(activity.purchaseModel)
            }
            builder.setPositiveButton(context.getText(R.string.title_cancel), PreviewDotsConfirmAction(this))
        }

        private fun startPreview(dialog: DialogContentView, view: View) {
            // Hidden until the first fade-in, so no empty frame flashes.
            val iconFrame = view.findViewById<View>(R.id.icon_frame).apply { alpha = 0f }
            val label = view.findViewById<TextView>(R.id.label)
            val icon = view.findViewById<ImageView>(R.id.image)
            dialog.launch {
                // Items are loaded off the main thread. An empty list ends the preview with
                // nothing shown.
                val dots = withContext(Dispatchers.IO, ItemInfoListLoader(this@PickerTask))
                if (dots.isEmpty()) return@launch
                var index = 0
                delay(600L)
                // Cycle through the items: show one, hold it, then animate it out before the next
                while (true) {
                    ActivityOptionsHelper.fadeInAnimator(iconFrame).setDuration(300L).start()
                    // The modulo wraps the index: with 3 items it shows 0, 1, 2, 0, and so on.
                    dots[(index++) % dots.size].also {
                        label.text = it.label
                        icon.setImageDrawable(dotsIconProvider.getItemDrawable(it))
                    }
                    delay(1200L)
                    val anim = ActivityOptionsHelper.fadeOutAnimator(iconFrame)
                    // Waits for the fade-out to end before the pause, so the next item is never
                    // swapped in mid-animation. Each cycle is a 300 ms fade-in inside a 1200 ms
                    // hold, then the fade-out, then 600 ms.
                    suspendCancellableCoroutine<Unit> { cont -> anim.withEndAction { cont.resume(Unit) }.start() }
                    delay(600L)
                }
            }
        }
    }
}
