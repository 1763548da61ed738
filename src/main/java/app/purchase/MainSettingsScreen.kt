package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.settings.SettingsHost
import dralalio.launcher.util.IntentUtilsHelper

class MainSettingsScreen(launcher: LauncherHost) :
    KeyScreenBase(launcher, KEY_SCREEN_ROOT) {
    private val featuresSection = FeaturesScreen(launcher)
    private val displaySection = LookSettingsScreen(launcher)
    private val privacySection = CommunityScreen(launcher)
    private val aboutSection = AboutScreen(launcher)
    private val sections = listOf(
        featuresSection,
        displaySection,
        privacySection,
        aboutSection,
    )

    fun buildRootScreen(): PreferenceViews {
        val views = PreferenceViews()
        val screen = createItem(PreferenceScreen.Builder(context))
        views.setRoot(screen)
        return views
    }

    override fun createItem(parent: PreferenceScreen.Builder): PreferenceScreen {
        val sec = PreferenceScreen.Builder(parent, key)
            .setSummary(
                if (!launcher.getPurchaseModel().getPendingPurchase().isActive())
                    resolveText(context, R.string.small_status, 0, R.string.platform_device, context.getString(R.string.app_name))
                else
                context.getString(R.string.app_name)
            )
            .setVisible(false)

        featuresSection.createItem(sec)
        displaySection.createItem(sec)
        if (prefs.getLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis()) < 1609459199000L
            && saveSystem.getValue("show_yearly_usage_stats") != false) {
            val usage = PreferenceItem("KEY_USAGE_STATS")
            usage.setSummary(context.getString(R.string.account_help_link, 2020))
            usage.setIcon(R.drawable.ic_widget)
            usage.setOnClickListener(object : PreferenceItem.PreferenceItemClickListener {
                override fun onClick(item: PreferenceItem, holder: PreferenceViews.PreferenceViewHolder): Boolean {
                    val ctx = holder.itemView
                    val usageDialog = UsageDialogFactory(launcher)
                    usageDialog.showUsageStatsDialog()
                    return false
                }
            })

            sec.addItem(usage)
        }

        val pro = PreferenceItem("KEY_NIAGARA_PRO")
        val proButton = launcher.getPurchaseModel().createPurchaseButton(true, EntryPoint.SETTINGS)
        pro.setSummary(proButton.title)
        pro.setDescription(proButton.message)
        pro.setIcon(R.drawable.ic_launcher_settings)
        pro.setOnClickListener(NiagaraProClickListener(proButton))
        sec.addItem(pro)

        val help = PreferenceItem("KEY_HELP")
        help.setTitle(R.string.private_ad_banner_alt_text)
        help.setIcon(R.drawable.ic_help_24dp)
        help.setOnClickListener(object : PreferenceItem.PreferenceItemClickListener {
            override fun onClick(item: PreferenceItem, holder: PreferenceViews.PreferenceViewHolder): Boolean {
                launcher.getEventLogger().logEvent("pref_help")
                IntentUtilsHelper.openInCustomTab(context, "https://help.app-support.example")
                return false
            }
        })
        sec.addItem(help)

        privacySection.createItem(sec)
        aboutSection.createItem(sec)

        val builtScreen = sec.build()
        parent.addItem(builtScreen)
        return builtScreen
    }

    override val title: String?
        get() = null

    override fun getChildren(): List<KeyScreenBase> = sections

    override fun createPreference(host: SettingsHost, entry: PagePresenter.PageEntry): PagePresenter {
        return PagePresenter(host, entry, skipHighlight = true)
    }

    private class NiagaraProClickListener(private val dialogMessage: PurchaseModel.DialogMessage) : PreferenceItem.PreferenceItemClickListener {
        override fun onClick(item: PreferenceItem, holder: PreferenceViews.PreferenceViewHolder): Boolean {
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
