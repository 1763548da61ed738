/*
 * A scroll-list row that shows a title and an optional icon. Its content check lets the adapter
 * skip rebinding rows that have not changed.
 */
package app.purchase

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherHost

abstract class TitledIconItem(
    launcher: LauncherHost,
    type: Int,
    id: Long,
    private val title: CharSequence,
    private val icon: Drawable?
) : ScrollItem(launcher, type, id) {

    /**
     * The superclass check runs first. The title and icon are compared only between two
     * TitledIconItem instances.
     */
    override fun isContentEqual(other: ScrollItem): Boolean {
        if (!super.isContentEqual(other)) return false
        if (other !is TitledIconItem) return false
        return title == other.title && icon == other.icon
    }

    /** The adapter asks [isContentEqual]: the row binds again only when its title or icon changed. */
    override fun isContentSame(other: ScrollItem): Boolean = isContentEqual(other)

    override fun bind(holder: HomeAdapter.BaseViewHolder) {
        // Binding to any other holder type throws IllegalArgumentException.
        require(holder is HomeAdapter.LinkViewHolder) { "Failed requirement for $holder" }
        bindTitle(holder)
        bindIcon(holder)
    }

    private fun bindTitle(holder: HomeAdapter.LinkViewHolder) {
        holder.linkSubtitle.text = title
    }

    private fun bindIcon(holder: HomeAdapter.LinkViewHolder) {
        holder.linkImage.setImageDrawable(icon)
        // A null icon hides the action view entirely (GONE, not INVISIBLE), so no space is left
        // for it.
        holder.actionView.visibility = if (icon != null) View.VISIBLE else View.GONE
    }

}
