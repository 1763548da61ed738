package dralalio.launcher.icon

/**
 * Orders icon packs by label, ignoring case.
 */
object PackNameComparator : Comparator<IconPackInfo> {
    override fun compare(a: IconPackInfo, b: IconPackInfo): Int =
        String.CASE_INSENSITIVE_ORDER.compare(a.label.orEmpty(), b.label.orEmpty())
}
