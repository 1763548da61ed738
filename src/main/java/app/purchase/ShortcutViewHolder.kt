package app.purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * Holder of view type 2: an app shortcut row (title and icon).
 */
class ShortcutViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, parent: ViewGroup) :
    ItemViewHolder(
        launcher, listener, LayoutInflater.from(parent.context).inflate(R.layout.item_shortcut, parent, false)
    )
