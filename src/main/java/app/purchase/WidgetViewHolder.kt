package app.purchase

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * Holder of the widget rows (view type 16, the empty widget slot, and the widget pickers built on it).
 */
open class WidgetViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean) :
    HomeAdapter.BaseViewHolder(launcher, listener, view, attach) {

    // Only the picker rows' layouts have a label
    private val labelView: TextView? = view.findViewById(R.id.label)

    /** Shows [text] in the row's label with [icon] at its start (null clears the icon). */
    fun setLabel(text: CharSequence, icon: Drawable?) {
        labelView?.text = text
        labelView?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }
}
