package app.purchase

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsPage
import dralalio.launcher.ui.BaseActivity
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference

/**
 * Base of all settings screens.
 *
 * It registers itself as a [SharedPreferences] listener and unregisters itself and all
 * children in [destroy].
 *
 * It also contains some helper functions to check for Pro.
 */
abstract class KeyScreenBase(
    protected val launcher: LauncherHost,
    protected val key: String,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    protected val context: Context = launcher.context
    protected val prefs: SharedPreferences = launcher.sharedPreferences

    protected val saveSystem = launcher.saveSystem

    protected val valueCentric: Boolean = saveSystem.getBoolean("value_centric_descriptions") ?: true

    /** Child screens of this screen */
    open val children: List<KeyScreenBase> = emptyList()

    init {
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /** Build the [PreferenceGroup] of this screen */
    abstract fun createItem(screen: PreferenceGroup.PreferenceGroupBuilder): PreferenceGroup

    abstract val title: String

    protected val isPro: Boolean
        get() = launcher.purchases.state.isPro

    open fun onAttach() {}

    open fun destroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        children.forEach { it.destroy() }
    }

    /** Returns the child screen with the given key, or `null`. */
    fun findChild(childKey: String): KeyScreenBase? = children.firstOrNull { it.key == childKey }

    open fun createEntry(page: SettingsPage, kind: ScreenEntry.Kind): ScreenEntry =
        ScreenEntry(page, kind)

    /** Finishes the settings activity and reloads every other open activity. */
    protected fun reloadActivities() {
        launcher.activities.forEachActivity { reference: WeakReference<BaseActivity> ->
            val activity = reference.get()
            if (activity is SettingsActivity) {
                activity.finish()
            } else if (activity is BaseActivity) {
                activity.reload()
            }
        }
    }

    /** Show pro dialog or run action if pro is enabled. Returns `true` if action was run. */
    private fun onClickProDialogOrRun(
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int,
        onSuccess: () -> Unit
    ): Boolean =
        if (launcher.purchases.state.isPro)
            onSuccess().let { true } // run onSuccess().
        else {
            // if not pro, show dialog instead
            launcher.activity.showProDialog {
                checkboxTextRes = checkboxText
                requiresPro()

                if (checkboxDesc != 0)
                    descriptionRes(checkboxDesc)

                lockMessage(launcher.purchases)

                cancelOnTouchOutside(false)
            }
            false // action was not run.
        }

    /**
     * On click, runs [onSuccess] if pro is enabled, otherwise shows the Pro dialog.
     */
    fun Preference.checkForProOnClick(
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int = 0,
        onSuccess: () -> Unit = {}
    ) {
        clickListener = Preference.OnClickListener { _, _ ->
            onClickProDialogOrRun(checkboxText, checkboxDesc, onSuccess)
            false
        }
    }

    /**
     * On a checked change, runs [onSuccess] if pro is enabled, otherwise shows the Pro dialog.
     * The change is only accepted when pro is enabled.
     */
    fun TwoStatePreference.onCheckedChangeRequirePro(
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int = 0,
        onSuccess: () -> Unit = {}
    ) {
        checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, _ ->
            onClickProDialogOrRun(checkboxText, checkboxDesc, onSuccess)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

}
