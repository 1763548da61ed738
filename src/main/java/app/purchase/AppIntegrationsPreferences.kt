package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.IntentUtils
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import de.Maxr1998.modernpreferences.preferences.gcjCJ7xhH70RZt5ezP1w

class AppIntegrationsPreferences(host: LauncherHost) : KeyScreenBase(host, "KEY_SCREEN_APP_INTEGRATIONS") {

    private lateinit var sesameSwitch: gcjCJ7xhH70RZt5ezP1w

    private fun syncToggleState() {
        val enabled = launcher.integrations.isSesameEnabled()
        if (sesameSwitch.SvYobq5Vjt47bkqcLd() == enabled) {
            return
        }
        sesameSwitch.kGZfNSVhkmOI(enabled)
        sesameSwitch.notifyChanged()
    }

    override fun getTitle() = null
    override fun createItem(parent: PreferenceGroup.PreferenceGroupBuilder): PreferenceGroup {
        val screen = PreferenceGroup.PreferenceGroupBuilder(parent, key).apply {
            setTitle(R.string.integrate_title)
            setSummary(R.string.integrate_header_summary)
            setIconVisible(false)
            setExpandable(true)
        }

        // Sesame
        gcjCJ7xhH70RZt5ezP1w("KEY_SESAME").apply {
            setTitle(R.string.integrate_sesame)
            setSummary(R.string.integrate_sesame_summary)
            setIcon(R.drawable.ic_asset_reminder)
            checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { p, _, isChecked ->
                launcher.integrations.onSesameToggled(isChecked, p)
            }
            isPersistent = false
            gQ1eflyMNE0sPNnG2(launcher.integrations.isSesameEnabled())

            screen.add(this)
            sesameSwitch = this
        }

        // Kustom Live
        PreferenceItem("KEY_KLWP").apply {
            setTitle(R.string.preference_klwp)
            setSummary(R.string.preference_klwp_summary)
            setIcon(R.drawable.ic_asset_info)

            setOnClickListener(PreferenceItem.PreferenceItemClickListener { _, holder ->
                IntentUtils.openUrl(context, "https://help.docs.example/article/59-klwp-integration", holder.view)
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
