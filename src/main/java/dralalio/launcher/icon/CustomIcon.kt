package dralalio.launcher.icon

import android.view.View
import app.purchase.HomeAdapter
import base.IconViewHolder
import app.purchase.ScrollItemListener
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.TextFormatter
import java.lang.ref.WeakReference
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CustomIcon(host: LauncherHost, private val imageLoader: IconManager, val item: IconItem) : ScrollItemListener(host, 15) {
  private val label by lazy { TextFormatter.format(item.description, false) }

  override fun onBindViewHolder(holder: HomeAdapter.BaseViewHolder, view: View) {
    super.onBindViewHolder(holder, view)
    imageLoader.expandNotificationPanel(item)
  }

  override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
    require(holder is IconViewHolder)
    val placeholder = imageLoader.getPlaceholder(item.iconUrl)
    holder.titleView.text = label
    if (holder.hasIcon(placeholder)) return
    // Held weakly so the load job does not keep a recycled holder alive.
    val icon = WeakReference(holder)
    holder.setLoadJob(scope.launch { imageLoader.loadIcon(item.iconUrl)?.let { if (isActive) icon.get()?.setIcon(it) } })
  }
}
