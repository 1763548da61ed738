/*
 * A list row for picking a widget: it inflates item_config_widget, shows the widget's preview and
 * name in its own views, and passes the app name and icon to the base class setLabel.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.purchase.ItemInteractionListener
import app.purchase.WidgetViewHolder
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

class PickerTask(mainViewModel: LauncherHost,
                 listener: ItemInteractionListener,
                 parent: ViewGroup) : WidgetViewHolder(mainViewModel, listener,
        LayoutInflater.from(parent.context).inflate(R.layout.item_config_widget, parent, false), false) {

    private val iconView = itemView.findViewById<ImageView>(R.id.icon)
    private val titleView = itemView.findViewById<TextView>(R.id.title)

    /**
     * Clears both views and the base label, so the row shows nothing from an earlier bind.
     */
    fun clearContent() {
        iconView.setImageDrawable(null)
        titleView.text = ""

        super.setLabel("", null)
    }

    fun bindContent(appName: CharSequence, widgetName: CharSequence,
                    icon: Drawable?, preview: Drawable?) {
        // The preview, not the app icon, goes into the icon view.
        iconView.setImageDrawable(preview)
        titleView.text = widgetName

        super.setLabel(appName, icon)
    }
}
