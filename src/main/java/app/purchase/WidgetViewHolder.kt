package app.purchase

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Job

/**
 * Holder of the widget rows (view type 16, the empty widget slot, and the widget pickers built on it).
 */
open class WidgetViewHolder(launcher: LauncherHost, listener: ItemInteractionListener, view: View, attach: Boolean) :
    HomeAdapter.BaseViewHolder(launcher, listener, view, attach) {

    // Only the picker rows' layouts have a label
    private val labelView: TextView? = view.findViewById(R.id.label)

    /** The widget's preview (R.id.icon; the row itself when the layout has none); a tap on it picks the widget. */
    val widgetView: View = view.findViewById(R.id.icon) ?: view

    // The load of the row's label and preview, cancelled when the holder is bound to another row
    private var loadJob: Job? = null

    init {
        listener.setDragListener(this, widgetView)
    }

    /** Shows [text] in the label and [image] in the preview. */
    fun setLabelAndIcon(text: CharSequence, image: Drawable?) {
        labelView?.text = text
        (widgetView as? ImageView)?.setImageDrawable(image)
    }

    /** Keeps [job], the load of the row's content, and cancels the one before it. */
    fun setLoadJob(job: Job) {
        loadJob?.cancel()
        loadJob = job
    }

    /**
     * Cancels the load of the row bound before and shows [text] and [image] until the new content is loaded.
     * True when the holder is not bound to a row of the list anymore, so there is nothing to load.
     */
    fun isBindPending(text: CharSequence, image: Drawable?): Boolean {
        loadJob?.cancel()
        loadJob = null
        setLabelAndIcon(text, image)
        return bindingAdapterPosition == RecyclerView.NO_POSITION
    }

    /** Shows [text] in the row's label with [icon] at its start (null clears the icon). */
    fun setLabel(text: CharSequence, icon: Drawable?) {
        labelView?.text = text
        labelView?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }
}
