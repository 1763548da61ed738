package dralalio.launcher.widget

/** Orders the widget picker's app rows by app name, ignoring case. */
internal class SectionComparator : Comparator<WidgetPrimaryPreviewHsi> {
    override fun compare(a: WidgetPrimaryPreviewHsi, b: WidgetPrimaryPreviewHsi): Int =
        String.CASE_INSENSITIVE_ORDER.compare(a.displayName, b.displayName)
}
