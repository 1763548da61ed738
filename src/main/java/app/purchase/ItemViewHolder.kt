package app.purchase

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Job

/**
 * Holder of a home list row that shows an item: a title and an icon that may load asynchronously.
 * [isDraggable] tells whether the row can be dragged.
 */
open class ItemViewHolder(
    launcher: LauncherHost,
    listener: ItemInteractionListener,
    view: View,
    attach: Boolean = true,
    val isDraggable: Boolean = true
) : HomeAdapter.BaseViewHolder(launcher, listener, view, attach), ItemImageTarget {
    private val iconImageView: ImageView? = view.findViewById(R.id.iv_icon)
    private val titleView: TextView? = view.findViewById(R.id.tv_title)
    private var loadJob: Job? = null

    fun getIconImageView(): ImageView? = iconImageView

    fun getTitleView(): TextView? = titleView

    /** The row's title view (rows whose layout has one). */
    fun titleView(): TextView = titleView!!

    override fun setDrawable(drawable: Drawable?) {
        loadJob?.cancel()
        loadJob = null
        iconImageView?.setImageDrawable(drawable)
    }

    override fun setLoadedDrawable(drawable: Drawable?) {
        loadJob = null
        iconImageView?.setImageDrawable(drawable)
    }

    override fun setJob(job: Job) {
        loadJob?.cancel()
        loadJob = job
    }
}
