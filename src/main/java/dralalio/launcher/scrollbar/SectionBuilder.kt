/*
 * Builds a flat item list, inserting a SectionHeaderItem before the first item of each new section
 * and recording an entry for where that section starts. The section entries are exposed only when
 * both the list and the number of sections pass minimum sizes.
 */
package dralalio.launcher.scrollbar

import dralalio.launcher.core.LauncherHost
import app.purchase.ScrollItemListener
import app.purchase.SectionHeaderItem
import common.reportError

class SectionBuilder(
    private val scrollbar: LauncherHost,
    val items: MutableList<ScrollItemListener>
) {

    companion object {
        // Sections are only offered once the list is long enough to need them.
        private const val MIN_ITEMS_FOR_SECTIONS = 6
        private const val MIN_SECTIONS = 3
    }

    val sectionEntries = ArrayList<SectionEntry>(30)

    /**
     * Extra room for the header rows: a capacity of 10 reserves 40 slots, and 100 reserves 200.
     */
    constructor(scrollbar: LauncherHost, capacity: Int) : this(
            scrollbar,
            ArrayList(capacity + capacity.coerceAtLeast(30))
    )

    private var lastSection: NotificationItem? = null

    val sections: List<SectionEntry>
        get() = if (items.size >= MIN_ITEMS_FOR_SECTIONS && sectionEntries.size >= MIN_SECTIONS) sectionEntries else emptyList()

    /**
     * Equality and hash use only the section, so contains matches a section whatever its index;
     * index -1 marks entries added through addSection.
     */
    class SectionEntry(val section: NotificationItem, val index: Int) {

        val isHeader: Boolean
            get() {
                return index == -1
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SectionEntry) return false
            return section == other.section
        }

        override fun hashCode(): Int {
            return section.hashCode()
        }

        override fun toString(): String {
            return "BAnuyQWOdvc7clsK(PgLp2BSyfQ=$section)"
        }
    }

    fun addSection(section: NotificationItem) {
        sectionEntries.add(SectionEntry(section, -1))
    }

    fun addItem(item: ScrollItemListener) {
        val section = item.section
        // A header is added only when the section differs from the previous item's section, and
        // never for NoneSection items.
        if ((lastSection == null || lastSection != section) && section !is NoneSection) {
            lastSection = section

            // items.size + 1 points past the header about to be added: with an empty list the
            // header lands at 0 and the item at 1.
            val entry = SectionEntry(section, items.size + 1)

            // A section that reappears after another one is reported, and the item is not added,
            // while lastSection already holds that section.
            if (sectionEntries.contains(entry)) {
                IllegalStateException("Section $section already added. hsi: $item, lastSection: $lastSection, lastHsi: ${items.lastOrNull()} SectionsSize: ${sectionEntries.size}, hsiListSize: ${items.size}")
                        .reportError()
                return
            }

            sectionEntries.add(entry)
            items.add(SectionHeaderItem(scrollbar, section))
        }
        items.add(item)
    }

}
