package app.purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * Holder of view type 25: a banner card row (title and image).
 */
class BannerViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
    ItemViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false),
        isDraggable = false
    )
