/*
 * Resolves drawables and a string from the given Context once, at construction, into two section
 * items tagged FAVORITES and SETTINGS; only the settings item gets a second drawable.
 */
package dralalio.launcher.scrollbar

import android.content.Context

import dralalio.launcher.R
import common.resolveDrawable

class PinnedSections(context: Context) {

    val favoritesSection = DrawableSection(
            context.resolveDrawable(R.drawable.ic_star),
            "",
            SectionKind.FAVORITES
    )

    val settingsSection: NotificationItem = DrawableSection(
            context.resolveDrawable(R.drawable.ic_settings),
            context.getString(R.string.settings),
            SectionKind.SETTINGS,
            context.resolveDrawable(R.drawable.ic_folder)
    )
}
