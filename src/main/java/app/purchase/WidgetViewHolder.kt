package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

/**
 * Holder of the widget rows (view type 16, the empty widget slot, and the widget pickers built on it).
 */
open class WidgetViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean) :
    HomeAdapter.BaseViewHolder(launcher, listener, view, attach)
