/*
 * Builds the icon-shape dialog: one radio button per shape with a tinted, badged preview, plus a
 * toggle for reshaping non-adaptive icons. When the selection completes, it saves both choices to
 * preferences and refreshes the icon shape. The current shape and toggle value are read before the
 * dialog is built, and the completion step compares against them to skip saving when nothing
 * changed.
 */
package dralalio.launcher.icon

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.MultiChoiceDialog
import dralalio.launcher.util.SwitchCaseException
import app.purchase.DrawableTintUtils
import common.ResourceHelper

// Fills the icon shape selection dialog
internal class ShapeOptionsLambda(
    private val iconManager: IconManager,
    private val launcherContext: LauncherContext
) : (MultiChoiceDialog<Int>.Builder) -> Unit {

    override fun invoke(builder: MultiChoiceDialog<Int>.Builder) {
        val iconLoader = launcherContext.iconManager.createIconAdapter()
        builder.setTitle(R.string.icon_shape)
        // The header is added only when an icon pack is set.
        if (iconManager.iconPack != null) builder.addHeader(R.string.pref_theme_info)

        // The order of this list sets the order of the radio buttons, so shape 1 appears last.
        for (i in listOf(2, 3, 4, 1)) {
            // Preview drawable for each shape; shape 1 has none
            val res: Int? = when (i) {
                // Shape 1 has no preview, so its iconLoader returns null.
                1 -> null
                2 -> R.drawable.ic_shape_circle
                3 -> R.drawable.ic_shape_squircle
                4 -> R.drawable.ic_shape_rounded_square
                else -> throw SwitchCaseException(iconManager.iconShape)
            }
            builder.addRadioButton(
                    i,
                    title = iconManager.shapeResIdFor(i),
                    subtitle = if (i == 3) R.string.squircle_summary else 0,
                    iconLoader = {
                        if (res != null) iconLoader.getBadgedDrawable(ResourceHelper.getDrawable(
                                iconManager.context,
                                res
                            ).apply { DrawableTintUtils.tint(this, ResourceHelper.getColor(iconManager.context, R.color.lacArt_shuttle)) }, null, launcherContext.iconManager.useRoundIcons)
                        else null
                    }
            )
        }

        // These are snapshots taken while the dialog is built; the completion step compares
        // against them, not against live values.
        val iconShape = iconManager.iconShape
        builder.select(iconShape)

        val reshapeNonAdaptiveIcons = iconManager.reshapeNonAdaptiveIcons
        // Int.MIN_VALUE marks the toggle so it can share the Int selection set with the shape ids,
        // which are 1 to 4 here.
        builder.addNoIndicatorSelection(
                Int.MIN_VALUE,
                checked = reshapeNonAdaptiveIcons,
                title = R.string.icon_shape_reshape,
                subtitle = R.string.icon_shape_reshape_summary
        )

        builder.onSelectionComplete {
            val reshapeSelected = it.contains(Int.MIN_VALUE)

            // This relies on the set holding a shape besides the toggle, because first throws if
            // there is none.
            val shape = it.first { i -> i != Int.MIN_VALUE }
            // For example, if shape 3 is still selected and the toggle is unchanged, nothing is
            // written.
            if (iconShape == shape && reshapeNonAdaptiveIcons == reshapeSelected) return@onSelectionComplete

            launcherContext.preferences.edit {
                putInt("dralalio.launcher.key.ICON_SHAPE", shape)
            }

            launcherContext.preferences.edit {
                putBoolean("dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", reshapeSelected)
            }

            // This is reached only when the shape or the toggle changed, and only after both keys
            // have been written.
            iconManager.refreshIconShape(launcherContext, true)
        }
    }
}
