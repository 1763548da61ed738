/*
 * Shows one icon entry in a scrolling list and passes it to the picker on tap. A cached drawable
 * is shown at once; otherwise a coroutine loads it and sets it on the holder later.
 */
package dralalio.launcher.icon

import android.view.View
import app.purchase.HomeAdapter
import app.purchase.ItemViewHolder as IconViewHolder
import app.purchase.ScrollItemListener
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.TextFormatter
import java.lang.ref.WeakReference
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CustomIcon(host: LauncherHost, private val imageLoader: IconPicker, val item: IconItem) : ScrollItemListener(host, 15) {
  /**
   * Formatted once on first use and reused for later binds.
   */
  private val label by lazy { TextFormatter.format(item.description, false) }

  override fun onClick(holder: HomeAdapter.BaseViewHolder, view: View) {
    super.onClick(holder, view)
    imageLoader.setCustomIcon(item)
  }

  override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
    // Other holder types throw IllegalArgumentException.
    require(holder is IconViewHolder)
    val placeholder = imageLoader.getCachedDrawable(item.resourceId)
    holder.getTitleView()?.text = label
    holder.setDrawable(placeholder)
    if (placeholder != null) return
    // Held weakly so the load job does not keep a recycled holder alive.
    val icon = WeakReference(holder)
    // The loaded drawable is dropped if the job was cancelled or the holder was collected.
    holder.setJob(scope.launch { imageLoader.loadDrawable(item.resourceId)?.let { if (isActive) icon.get()?.setLoadedDrawable(it) } })
  }
}
