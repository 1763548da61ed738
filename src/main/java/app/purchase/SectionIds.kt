package app.purchase

import dralalio.launcher.scrollbar.SectionKind

/**
 * Stable ids of the sections that stand for a whole kind (one section per kind), apart from item ids.
 */
object SectionIds {
    private const val KIND_ID_SPACE = 7L

    fun idOf(kind: SectionKind): Long = (KIND_ID_SPACE shl 32) or kind.ordinal.toLong()
}
