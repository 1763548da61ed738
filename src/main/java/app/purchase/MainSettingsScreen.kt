/*
 * Builds the root settings screen. buildRootScreen hands a fresh builder to createItem, which
 * fills a nested screen in this order: features, display, an optional usage entry, the purchase
 * entry, help, privacy and about. createItem then adds the built screen to the parent builder. The
 * four section screens are also exposed through children. createPreference presents this page
 * without a header.
 */
package app.purchase

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.PreferencesAdapter
import dralalio.launcher.R

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.settings.SettingsHost
import dralalio.launcher.util.UrlUtil

class MainSettingsScreen(launcher: LauncherHost) :
    KeyScreenBase(launcher, KEY_SCREEN_ROOT) {
    private val featuresSection = FeaturesScreen(launcher)
    private val displaySection = LookSettingsScreen(launcher)
    private val privacySection = CommunityScreen(launcher)
    private val aboutSection = AdvancedScreen(launcher)
    /**
     * createItem does not add the sections in this list order alone; it places the extra entries
     * between display and privacy.
     */
    private val sections = listOf(
        featuresSection,
        displaySection,
        privacySection,
        aboutSection,
    )

    /**
     * createItem adds the nested screen to this new builder, and that nested screen is also the
     * one set as the root.
     */
    fun buildRootScreen(): PreferenceViews {
        val views = PreferenceViews()
        val screen = createItem(PreferenceScreen.Builder(context))
        views.setRoot(screen)
        return views
    }

    override fun createItem(parent: PreferenceScreen.Builder): PreferenceScreen {
        // The summary is the formatted small_status string while no pending purchase is active,
        // otherwise just the app name.
        val sec = PreferenceScreen.Builder(parent, key)
            .setSummary(
                if (!launcher.purchaseModel.pendingPurchase.isActive())
                    context.getString(R.string.small_status, context.getString(R.string.platform_device), context.getString(R.string.app_name))
                else
                context.getString(R.string.app_name)
            )
            .setVisible(false)

        featuresSection.createItem(sec)
        displaySection.createItem(sec)
        // A missing first-start value falls back to the current time. Only a stored false for the
        // flag hides the entry; null or true keep it.
        if (prefs.getLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis()) < 1609459199000L
            && saveSystem.getValue("show_yearly_usage_stats") != false) {
            val usage = PreferenceItem("KEY_USAGE_STATS")
            usage.summary = (context.getString(R.string.account_help_link, 2020))
            usage.iconRes = (R.drawable.ic_widget)
            usage.clickListener = (object : Preference.OnClickListener {
                override fun onClick(item: PreferenceItem, holder: PreferencesAdapter.ViewHolder): Boolean {
                    val ctx = holder.itemView
                    val usageDialog = UsageDialogFactory(launcher)
                    usageDialog.showUsageStatsDialog()
                    return false
                }
            })

            sec.addPreferenceItem(usage)
        }

        val pro = PreferenceItem("KEY_NIAGARA_PRO")
        // The button's title and message fill this entry, and its onAction runs when the entry is
        // clicked.
        val proButton = launcher.purchaseModel.createPurchaseButton(true, EntryPoint.SETTINGS)
        pro.title = (proButton.title)
        pro.summary = (proButton.message)
        pro.iconRes = (R.drawable.ic_launcher_settings)
        pro.clickListener = (NiagaraProClickListener(proButton))
        sec.addPreferenceItem(pro)

        val help = PreferenceItem("KEY_HELP")
        help.titleRes = (R.string.private_ad_banner_alt_text)
        help.iconRes = (R.drawable.ic_help_24dp)
        help.clickListener = (object : Preference.OnClickListener {
            override fun onClick(item: PreferenceItem, holder: PreferencesAdapter.ViewHolder): Boolean {
                // The event is logged before the help page opens in a custom tab.
                launcher.eventLogger.logEvent("pref_help")
                UrlUtil.openInCustomTab(context, "https://help.app-support.example")
                return false
            }
        })
        sec.addPreferenceItem(help)

        privacySection.createItem(sec)
        aboutSection.createItem(sec)

        val builtScreen = sec.build()
        // The built screen is both added to the parent and returned.
        parent.addPreferenceItem(builtScreen)
        return builtScreen
    }

    override val title: String?
        get() = null

    override val children: List<KeyScreenBase>
        get() = sections

    override fun createPreference(host: SettingsHost, entry: PagePresenter.PageEntry): PagePresenter {
        // noHeader is set because the root page has a null title.
        return PagePresenter(host, entry, noHeader = true)
    }

    /**
     * On click, the clicked row's view is passed to the dialog message's action.
     */
    private class NiagaraProClickListener(private val dialogMessage: PurchaseModel.DialogMessage) : Preference.OnClickListener {
        override fun onClick(item: PreferenceItem, holder: PreferencesAdapter.ViewHolder): Boolean {
            val ctx = holder.itemView
            val action = dialogMessage.onAction
            action(ctx)
            return false
        }
    }

    companion object {
        const val KEY_SCREEN_ROOT: String = "KEY_SCREEN_ROOT"
    }
}
