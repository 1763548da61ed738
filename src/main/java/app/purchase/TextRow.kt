/*
 * Shows a list row with an optional title and subtitle, passed either as text or as string
 * resource ids that are resolved at construction. Binding hides each text view that has nothing to
 * show, and both texts take part in the row's identity.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.LauncherHost

class TextRow(
    launcher: LauncherHost,
    titleRes: Int = 0,
    subtitleRes: Int = 0,
    title: CharSequence? = if (titleRes != 0) launcher.resources.getString(titleRes) else null,
    subtitle: CharSequence? = if (subtitleRes != 0) launcher.resources.getString(subtitleRes) else null,
) : ScrollItemListener(launcher, 27, 25769803781L) {
    private val title = title
    private val subtitle = subtitle

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextRow) return false
        if (!super.equals(other)) return false

        if (title != other.title) return false
        if (subtitle != other.subtitle) return false

        return true
    }

    /**
     * Only the item id feeds the hash, so rows that differ only in text share a hash code, and
     * equals still tells them apart.
     */
    override fun hashCode(): Int {
        return getItemId().hashCode()
    }

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        // Any other holder type throws IllegalArgumentException.
        require(holder is HomeAdapter.TypefaceViewHolder)
        holder.run {
            title().apply {
                val text = this@TextRow.title
                // Null and empty text both set the view to GONE, so it takes no space in the row.
                if (!text.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    setText(text)
                } else {
                    visibility = View.GONE
                }
            }
            subtitle().apply {
                val text = this@TextRow.subtitle
                if (!text.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    setText(text)
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Because equals also compares the texts, a row whose text changed counts as a different item
     * rather than the same item with new content.
     */
    override fun isSameItem(other: ScrollItemListener): Boolean {
        return equals(other)
    }
}
