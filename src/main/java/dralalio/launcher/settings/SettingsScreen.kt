package dralalio.launcher.settings

import android.view.ViewGroup
import dralalio.launcher.dialog.DialogHost

/**
 * The activity that shows the settings pages (SettingsActivity): page presenters inflate their page into
 * [rootView] and open other pages through the [viewModel].
 */
interface SettingsScreen : DialogHost {
    val viewModel: SettingsViewModel
    var rootView: ViewGroup
}
