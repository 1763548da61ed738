/*
 * Builds an expandable preference screen with a switch that turns an integration on or off through
 * launcher.integrations, and an item that opens a help page when clicked. The switch is not
 * persisted by the preference library. Its checked state is read from launcher.integrations when
 * the item is created and again each time the screen attaches, so a change made elsewhere is
 * shown.
 */
package app.purchase

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.UrlUtil

class AppIntegrationsPreferences(host: LauncherHost) : KeyScreenBase(host, "KEY_SCREEN_APP_INTEGRATIONS") {

    private lateinit var sesameSwitch: SwitchPreference

    /**
     * Copies the integration state into the switch and rebinds it only when the two differ, so an
     * unchanged switch is not redrawn. It needs createItem to have run first, because sesameSwitch
     * is lateinit and reading it earlier throws.
     */
    private fun syncToggleState() {
        val enabled = launcher.integrations.isSesameEnabled()
        if (sesameSwitch.checked == enabled) {
            return
        }
        sesameSwitch.checked = enabled
        sesameSwitch.requestRebind()
    }

    override val title: String? = null
    override fun createItem(parent: PreferenceScreen.Builder): PreferenceGroup {
        val screen = PreferenceScreen.Builder(parent, key).apply {
            setTitle(R.string.integrate_title)
            setSummary(R.string.integrate_header_summary)
            setIconVisible(false)
            setExpandable(true)
        }

        // Sesame
        SwitchPreference("KEY_SESAME").apply {
            setTitle(R.string.integrate_sesame)
            setSummary(R.string.integrate_sesame_summary)
            setIcon(R.drawable.ic_asset_reminder)
            // Toggling passes the new state and the preference to launcher.integrations, which
            // holds the real setting; the switch only mirrors it.
            checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { p, _, isChecked ->
                launcher.integrations.onSesameToggled(isChecked, p)
            }
            persistent = false
            defaultValue = (launcher.integrations.isSesameEnabled())

            screen.add(this)
            sesameSwitch = this
        }

        // Kustom Live
        PreferenceItem("KEY_KLWP").apply {
            setTitle(R.string.preference_klwp)
            setSummary(R.string.preference_klwp_summary)
            setIcon(R.drawable.ic_asset_info)

            setClickListener(Preference.OnClickListener { _, holder ->
                UrlUtil.openUrl(context, "https://help.docs.example/article/59-klwp-integration", holder.view)
                false
            })

            screen.add(this)
        }

        return screen.build().also(parent::add)
    }

    override fun onAttach() {
        super.onAttach()

        // Also check toggle state at screen open time
        syncToggleState()
    }
}
