/*
 * Shows a live preview of one sample app's item for the look settings page, using the current
 * theme, icon shape, icon pack and label setting. On creation the fragment subscribes to the
 * settings model's changed keys and to the item model. It then finds the sample app's record and
 * item off the main thread. Icon-related key changes reload the shortcut's icon, which then
 * redraws the preview, and most other changes only redraw the preview. animateOut removes both
 * subscriptions, so it must run before the fragment is dropped.
 */
package app.purchase

import dralalio.launcher.R

import android.transition.TransitionManager
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.icon.IconManager.Companion as ShapedIconDrawable
import dralalio.launcher.settings.SettingsHost
import com.google.android.material.imageview.ShapeableImageView as RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookSettingsFragment(host: SettingsHost, entry: PagePresenter.PageEntry) :
    SettingsFragment(host, entry, R.layout.fragment_page_look), ItemChangeListener {
    private val pageInfo = getPageInfo()
    private val rootView = getRootView()
    private val host = getHost()
    private val previewFrame = rootView.findViewById<FrameLayout>(R.id.look_preview_frame)
    private val previewImage = rootView.findViewById<RoundedImageView>(R.id.look_preview_image)
    private val previewContainer = previewFrame.findViewById<ViewGroup>(R.id.look_preview_container)
    private val settingsModel = entry.holder as LookSettingsScreenModel
    /**
     * Icon shape and icon pack changes need a reloaded icon first, while a font change reopens the
     * whole page through the host. Every other key only redraws the preview.
     */
    private val settingsObserver = Observer<String> { key ->
        when (key) {
            "dralalio.launcher.key.ICON_SHAPE", "dralalio.launcher.key.ICON_PACK_PACKAGE" -> updatePreviewIcon()
            "dralalio.launcher.key.FONT_TYPE" -> host.viewModel.openPage(
                entry
            )
            else -> updatePreviewText()
        }
    }
    private var previewIcon: AppShortcut? = null
    private var iconShape: AppInfo? = null

    /**
     * These registrations are undone in animateOut. observeForever is not tied to a lifecycle, so
     * without that removal the observer would outlive the fragment.
     */
    init {
        pageInfo.itemModel.addListener(this)
        settingsModel.getChangedKeys().observeForever(settingsObserver)
        // Looks up the sample app whose item is shown in the preview
        host.activity.lifecycleScope.launch {
            // The record lookup runs on the IO dispatcher. updatePreviewText runs after
            // withContext returns, back on the scope's dispatcher.
            withContext(Dispatchers.IO) {
                iconShape = pageInfo.database.databaseAccess().findByKeys(
                    PreviewApp.componentName.packageName,
                    PreviewApp.componentName.className,
                    pageInfo.userInfo.currentSerial()
                )
                // The record's category, converted to Int, is used as the index into the item
                // model. If no record matches, both fields stay null and every later preview
                // update does nothing.
                previewIcon = iconShape?.let { it.category }
                    ?.let { pageInfo.itemModel.itemAt(it.toInt()) }
            }
            updatePreviewText()
        }

    }

    private fun updatePreviewIcon() {
        // Runs only when both the shortcut and its record were found. Otherwise the key change is
        // ignored.
        previewIcon?.let { shortcut ->
            iconShape?.let { shape ->
                host.activity.lifecycleScope.launch {
                    val drawable = withContext(Dispatchers.IO) {
                        pageInfo.launcherApps.getLauncherActivityInfo(shortcut)
                            ?.let { base ->
                                pageInfo.userInfo.currentSerial()
                                val iconPackProvider = pageInfo.iconManager.loadIconPack()
                                val iconLoader = pageInfo.iconCache
                                val shapePathMessage =
                                    "CURRENT_ICON_SHAPE_PATH_STRING: " + ShapedIconDrawable.shapePath.get()
                                ShapedIconDrawable.decodeBitmapDrawable(
                                    iconLoader.createIconInfo(
                                        base, shape,
                                        iconPackProvider, null, false
                                    )?.bytes
                                )
                            }
                    }
                    // The drawable may be null when resolveActivity finds no activity for the
                    // shortcut's component.
                    shortcut.setIcon(drawable)
                    updatePreviewText()
                }
            }
        }
    }

    /**
     * Rebuilds the preview from scratch on each call: a new PreviewPage in the same container and
     * a new LookItem. Nothing from the previous preview is reused.
     */
    private fun updatePreviewText() {
        previewIcon?.let { shortcut ->
            val themeWrapper =
                ContextThemeWrapper(host.activity, pageInfo.themingManager.themeResId)
            previewImage.setImageDrawable(
                host.activity.getDrawable(
                    IconShapeTints.tintResId(
                        themeWrapper,
                        R.attr.previewItemImageTint
                    )
                )
            )
            // The empty lambda passed here means the page takes no action for that callback.
            val page = PreviewPage(
                pageInfo,
                { },
                previewContainer
            )
            // Starting a delayed transition before the item is added animates the swap from the
            // old preview to the new one.
            TransitionManager.beginDelayedTransition(page.view as ViewGroup)
            LookItem(pageInfo, 0, ItemState.NONE, 0, shortcut).apply {
                val preferences = pageInfo.preferences
                // Labels are shown unless the preference is stored as true, since the default is
                // false.
                hideLabels = preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
                addItem(page)
            }
            // Title colour and shadow values come from the page's theme through themeWrapper, not
            // from the activity's own theme.
            page.titleView.run {
                setTextColor(IconShapeTints.color(themeWrapper, R.attr.previewItemTextColor))
                setShadowLayer(
                    IconShapeTints.dimension(themeWrapper, android.R.attr.shadowRadius),
                    IconShapeTints.dimension(themeWrapper, android.R.attr.shadowDx),
                    IconShapeTints.dimension(themeWrapper, android.R.attr.shadowDy),
                    IconShapeTints.color(themeWrapper, R.attr.previewItemShadowColor)
                )
            }
        }
    }

    /** The launcher activity of [item]'s app for its user, as the icon loader reads it. */
    private fun android.content.pm.LauncherApps.getLauncherActivityInfo(item: ScreenItem) = resolveActivity(
        android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER)
            .setComponent(item.userHandle.componentName),
        item.userHandle.userHandle
    )

    /**
     * Any change to the item model redraws the preview. The added, removed and full lists are not
     * read.
     */
    override fun onItemsChanged(
        added: List<ItemBase>,
        removed: List<ItemBase>,
        all: List<ItemBase>
    ) {
        updatePreviewText()
    }

    /**
     * Unsubscribes before the parent animation runs, so no key change or item change can redraw
     * the preview after leaving.
     */
    override fun animateOut() {
        settingsModel.getChangedKeys().removeObserver(settingsObserver)
        pageInfo.itemModel.removeListener(this)
        super.animateOut()
    }
}
