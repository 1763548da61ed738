/*
 * Scrollbar section shown as an icon rather than text, whose identity comes from SectionIds for
 * its kind. It keeps two independently cached tinted copies of the icon. resolveDrawable tints the
 * base drawable for dark or light mode, and getTintedDrawable tints the fallback with any given
 * color. Each copy is rebuilt only when its input changes.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import app.purchase.SectionIds
import app.purchase.TintedDrawable
import dralalio.launcher.R
import dralalio.launcher.util.ImmersiveModeHelper

/**
 * By default the fallback is a fresh instance from the base drawable's constant state when one
 * exists, so the two tint paths can work on separate drawable instances.
 */
class DrawableSection(
    private val baseDrawable: Drawable,
    text: String = "",
    kind: SectionKind,
    private val fallbackDrawable: Drawable = baseDrawable.constantState?.newDrawable() ?: baseDrawable
) : Section(kind) {

    private val sectionKey = SectionIds.idOf(kind)
    private val label: CharSequence = SpannableStringBuilder()
        .append(text, RelativeSizeSpan(0.8f), 0)

    private var tintedDrawable: TintedDrawable? = null
    private var cachedColor: Int? = null
    private lateinit var cachedDrawable: Drawable
    private var cachedMode: Boolean? = null

    override val id: Long
        get() = sectionKey

    /**
     * Equality accepts any Section with a matching id, not only another DrawableSection.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is Section -> false
        else -> id == other.id
    }
    override fun hashCode(): Int = super.hashCode() * 31 + id.hashCode()

    override val title: CharSequence
        get() = label

    fun resolveDrawable(context: Context, isDarkMode: Boolean): Drawable {
        // cachedMode starts null, so the first call always builds tintedDrawable, which keeps the
        // non-null assertion below from failing.
        if (cachedMode != isDarkMode) {
            cachedMode = isDarkMode
            val iconColor = ContextCompat.getColor(
                context,
                if (isDarkMode) {
                    R.color.section_icon_dark
                } else {
                    R.color.section_icon_light
                }
            )
            val drawable = ImmersiveModeHelper.tintDrawable(baseDrawable, iconColor)
            tintedDrawable = TintedDrawable(drawable).apply { applyTheme(context) }
        }
        return tintedDrawable!!
    }

    fun getTintedDrawable(color: Int): Drawable {
        // cachedColor starts null, so the first call always initializes the lateinit
        // cachedDrawable before it is returned.
        if (cachedColor != color) {
            cachedColor = color
            cachedDrawable = ImmersiveModeHelper.tintDrawable(fallbackDrawable, color)
        }
        return cachedDrawable
    }

    companion object
}
