package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.scrollbar.Section

/**
 * The header row that [dralalio.launcher.scrollbar.SectionBuilder] puts before the first row of a [section].
 */
class SectionHeaderItem(host: LauncherHost, override val section: Section) :
    ScrollItemListener(host, 8, section.id) {

    override val isSectionStart: Boolean
        get() = true

    override fun onBindViewHolderInternal(holder: HomeAdapter.BaseViewHolder) {
        (holder as HomeAdapter.TextViewHolder).getTitleView()?.text = section.title
    }

    override fun isSameItem(other: ScrollItemListener): Boolean =
        other is SectionHeaderItem && other.section == section

    override fun isContentSame(other: ScrollItemListener): Boolean =
        isSameItem(other) && (other as SectionHeaderItem).section.title == section.title

    override fun toString(): String = "SectionHeaderItem($section)"
}
