/*
 * Binds one widget-provider entry in a scrolling list. It sizes the preview from the provider's
 * minimum dimensions, then loads the badged label and preview image on the IO dispatcher and
 * passes them to the holder if it is still reachable. Clicking the entry asks the widget helper to
 * add that widget.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.view.View
import app.purchase.HomeAdapter
import app.purchase.ScrollItemListener
import app.purchase.WidgetViewHolder
import dralalio.launcher.util.ImmersiveModeHelper
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WidgetPreviewHolder(
    private val core: dralalio.launcher.core.LauncherHost,
    private val layoutConfig: SecondaryWidgetPreviewScreen,
    private val providerInfo: AppWidgetProviderInfo
) : ScrollItemListener(core, 16) {
    override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
        core.widgetHelper.addWidget(
            providerInfo
        )
    }

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        require(holder is WidgetViewHolder)
        val densityUtil = core.densityUtil
        val density = densityUtil.density()
        val minHeight = providerInfo.minHeight * density
        val widthBaseline = providerInfo.minWidth * density
        // Height-to-width ratio, with width floored at 1 to avoid dividing by zero. Example:
        // density 2, minHeight 100, minWidth 50 gives 200 / 100 = 2, so target height is 200 * 0.5
        // * 2 = 200 before clamping.
        val scale = minHeight / max(widthBaseline, 1.0f)
        val targetHeight = (minHeight * 0.5 * max(1.0f, scale)).toInt()
        ImmersiveModeHelper.setPreviewSize(
            holder.widgetView,
            targetHeight.coerceIn(layoutConfig.previewWidth, layoutConfig.previewHeight)
        )

        // Sizing runs before this check, so it applies even when no load is started.
        if (holder.isBindPending("", null)) {
            return
        }

        val holderRef = WeakReference(holder)
        val loadJob = core.launch {
            // Label and preview image are loaded off the main thread
            val result = withContext(Dispatchers.IO) {
                Pair(
                    context.packageManager.getUserBadgedLabel(
                        providerInfo.loadLabel(context.packageManager),
                        providerInfo.profile
                    ),
                    providerInfo.loadPreviewImage(context, 0)
                        ?: providerInfo.loadIcon(context, 0)
                )
            }
            // Skips the update if the job was cancelled while loading.
            if (isActive) {
                holderRef.get()?.setLabelAndIcon(result.first, result.second)
            }
        }
        holder.setLoadJob(loadJob)
    }

    companion object
}
