package app.purchase

import dralalio.launcher.R

import android.transition.TransitionManager
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.icon.ShapedIconDrawable
import dralalio.launcher.settings.SettingsHost
import com.rishabhharit.roundedimageview.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookSettingsFragment(host: SettingsHost, entry: SettingsFragment.PageEntry) :
    SettingsFragment(host, entry, R.layout.fragment_page_look), ItemChangeListener {
    private val previewFrame = rootView.findViewById<FrameLayout>(R.id.look_preview_frame)
    private val previewImage = rootView.findViewById<RoundedImageView>(R.id.look_preview_image)
    private val previewContainer = previewFrame.findViewById<ViewGroup>(R.id.look_preview_container)
    private val settingsModel = entry.holder as LookSettingsScreenModel
    private val settingsObserver = Observer<String> { key ->
        when (key) {
            "dralalio.launcher.key.ICON_SHAPE", "dralalio.launcher.key.ICON_PACK_PACKAGE" -> updatePreviewIcon()
            "dralalio.launcher.key.FONT_TYPE" -> host.navigator.setFontType(
                entry
            )
            else -> updatePreviewText()
        }
    }
    private var previewIcon: AppShortcut? = null
    private var iconShape: AppInfo? = null

    init {
        pageInfo.iconManager.addListener(this)
        settingsModel.changedKeys.observeForever(settingsObserver)
        // Looks up the sample app whose item is shown in the preview
        host.activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                iconShape = pageInfo.database.appInfoDao.find(
                    PreviewApp.componentName.packageName,
                    PreviewApp.componentName.className,
                    pageInfo.users.currentUser
                )
                previewIcon = iconShape?.let { parseItemId(it.shortcutId) }
                    ?.let { pageInfo.iconManager.findItem(it.toInt()) }
            }
            updatePreviewText()
        }

    }

    private fun updatePreviewIcon() {
        previewIcon?.let { shortcut ->
            iconShape?.let { shape ->
                host.activity.lifecycleScope.launch {
                    val drawable = withContext(Dispatchers.IO) {
                        pageInfo.packageManager.getLauncherActivityInfo(shortcut.appInfo)
                            ?.let { base ->
                                pageInfo.users.currentUser
                                val iconPackProvider = pageInfo.icons.iconPackProvider
                                val iconLoader = pageInfo.icons.iconLoader
                                val shapePathMessage =
                                    "CURRENT_ICON_SHAPE_PATH_STRING: " + ShapedIconDrawable.currentShapePath.get()
                                ShapedIconDrawable.decodeBitmapDrawable(
                                    iconLoader.parseIconData(
                                        base, shape,
                                        iconPackProvider, null, false
                                    )?.rawData
                                )
                            }
                    }
                    shortcut.setIcon(drawable)
                    updatePreviewText()
                }
            }
        }
    }

    private fun updatePreviewText() {
        previewIcon?.let { shortcut ->
            val themeWrapper =
                ContextThemeWrapper(host.activity, pageInfo.themeSettings.getThemeResId())
            previewImage.setImageDrawable(
                host.activity.getDrawable(
                    IconShapeTints.tintResId(
                        themeWrapper,
                        R.attr.previewItemImageTint
                    )
                )
            )
            val page = ScreenItem(
                pageInfo,
                { },
                previewContainer
            )
            TransitionManager.beginDelayedTransition(page.view as ViewGroup)
            LookItem(pageInfo, 0, ItemState.NONE, 0, shortcut).apply {
                val preferences = pageInfo.preferences
                hideLabels = preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
                addItem(page)
            }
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

    override fun onItemsChanged(
        added: List<ItemBase>,
        removed: List<ItemBase>,
        all: List<ItemBase>
    ) {
        updatePreviewText()
    }

    override fun animateOut() {
        settingsModel.changedKeys.removeObserver(settingsObserver)
        pageInfo.iconManager.removeListener(this)
        super.animateOut()
    }
}
