/*
 * Placeholder section of kind NONE with a fixed id and the title "NONE". Any two NoneSection
 * instances are equal, and the hash depends only on that id.
 */
package dralalio.launcher.scrollbar

class NoneSection : Section(SectionKind.NONE) {
    private val typeId = 25769803776L
    private val label: CharSequence = "NONE"

    override val id: Long
        get() = typeId

    override fun equals(other: Any?): Boolean = this === other || other is NoneSection
    override fun hashCode(): Int = id.hashCode()

    override val title: CharSequence
        get() = label
}
