package dralalio.launcher.settings

import android.content.Context
import app.purchase.MainSettingsScreen
import app.purchase.PreferenceViews
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.SelectionViewHolder

/**
 * The debug preference sheet's model: [SettingsTestFragment] shows the list of [screen] (the settings' root
 * screen) in a sheet titled "TEST" and follows the screen it opens.
 */
internal class InsetsListener(val screen: MainSettingsScreen) : SelectionViewHolder() {

    override fun startImageLoad(host: DialogHost): DialogPresenter<out SelectionViewHolder> =
        SettingsTestFragment(host, this)
}

/** The root settings list of this screen, built when read (the debug sheet reads it once, as it opens). */
internal val MainSettingsScreen.adapter: PreferenceViews
    get() = buildRootScreen()

/** The activity the sheet is shown in, as a context. */
internal val DialogHost.context: Context
    get() = getHostActivity()

/** True for a text that is set and not empty (a preference's summary may be unset). */
internal fun CharSequence?.isNotEmpty(): Boolean = !isNullOrEmpty()
