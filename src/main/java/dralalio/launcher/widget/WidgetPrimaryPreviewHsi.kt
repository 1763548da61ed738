/*
 * Represents one app in a widget picker list, using the app's normalized label as its scrollbar
 * section. Providers are sorted by minimum height, and the first one drives both the preview and
 * the one-tap add. Binding sizes the preview at once, then loads text and images on the IO
 * dispatcher. It binds them only if the job is still active and the holder is still reachable.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader2
import dralalio.launcher.scrollbar.ScrollbarItemImpl
import dralalio.launcher.scrollbar.Section
import dralalio.launcher.util.ImmersiveModeHelper
import app.purchase.HomeAdapter
import app.purchase.ScrollItemListener
import common.logError
import common.normalizeLabel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WidgetPrimaryPreviewHsi(
    launcher: LauncherHost,
    private val screen: PrimaryWidgetPreviewScreen,
    private val appInfo: ApplicationInfo,
    providers: List<AppWidgetProviderInfo>,
    private val icon: IconLoader2
) : ScrollItemListener(launcher, 17) {

    private val label: CharSequence = appInfo.loadLabel(screen.packageManager)
    val displayName: String =
        screen.previewHelper.normalizeLabel(label)
    private val scrollbarAdapter: Section = ScrollbarItemImpl(displayName)
    /**
     * Sorted by ascending minHeight, so the shortest provider comes first. The list must be
     * non-empty, since first() throws NoSuchElementException otherwise.
     */
    private val providers: List<AppWidgetProviderInfo> =
        providers.sortedBy { it.minHeight }
    private val providerInfo: AppWidgetProviderInfo =
        this.providers.first()

    override val section: Section
        get() = scrollbarAdapter

    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
        // A single provider is added straight away; with several, a list screen of all sorted
        // providers opens instead.
        if (providers.size == 1) {
            launcher.widgetHelper.addWidget(providerInfo)
            return
        }
        launcher.homeController.switchScreen(WidgetProviderList(launcher, providers))
    }

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        require(holder is PickerTask)
        val density = launcher.densityUtil
        val widgetHeight = providerInfo.minHeight * density.scaleFactor
        val widgetWidth = providerInfo.minWidth * density.scaleFactor
        // Height-to-width ratio, floored at 1, with width floored at 1 so it never divides by
        // zero. Example: minHeight 200, minWidth 100 and scaleFactor 1 give ratio 2 and a height
        // of 200 * 0.25 * 2 = 100 before clamping. A 110 by 250 widget gets ratio 1 and a height
        // of 27.
        val hollowItemCount = maxOf(1f, widgetHeight / kotlin.math.max(widgetWidth, 1f))
        // Preview height follows the widget's aspect ratio, clamped to the screen's limits
        ImmersiveModeHelper.setHeight(
            holder.widgetView,
            (widgetHeight * 0.25 * hollowItemCount).toInt()
                .coerceIn(screen.minPreviewHeight, screen.maxPreviewHeight)
        )
        // The weak reference keeps the pending load from holding the holder alive; a collected
        // holder is simply not bound.
        val phw = WeakReference(holder)
        holder.clearContent()
        holder.setLoadJob(
            launcher.launch {
                val resources = withContext<PreviewData>(Dispatchers.IO) {
                    val quantityString =
                        context.resources.getQuantityString(R.plurals.widget, providers.size, providers.size)
                    var previewDrawable: Drawable? = null
                    // Falls back to the provider icon when there is no preview image. A load
                    // failure is logged and leaves the preview null without stopping the bind.
                    try {
                        previewDrawable =
                            providerInfo.loadPreviewImage(context, 0)
                                ?: providerInfo.loadIcon(context, 0)
                    } catch (e: Exception) {
                        e.logError()
                    }
                    PreviewData(
                        title = label,
                        subtitle = quantityString,
                        previewImage = previewDrawable,
                        icon = icon.applyBadge(
                            appInfo.loadIcon(screen.packageManager),
                            launcher.iconTheme.widgetBadge
                        )
                    )
                }
                // Drops the results if the job was cancelled while loading.
                if (isActive) {
                    phw.get()?.bindContent(
                        resources.title,
                        resources.subtitle,
                        resources.icon,
                        resources.previewImage
                    )
                }
            }
        )
    }

    private class PreviewData(
        val title: CharSequence,
        val subtitle: CharSequence,
        val previewImage: Drawable?,
        val icon: Drawable?
    )

    companion object
}
