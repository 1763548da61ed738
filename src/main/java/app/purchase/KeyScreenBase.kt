package app.purchase

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsHost
import dralalio.launcher.ui.BaseActivity
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferenceScreen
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
    protected val prefs: SharedPreferences = launcher.preferences

    protected val saveSystem = launcher.remoteConfig

    /**
     * Defaults to true when the remote config has no value for this key.
     */
    protected val valueCentric: Boolean = saveSystem.getBoolean("value_centric_descriptions") ?: true

    /** Child screens of this screen */
    open val children: List<KeyScreenBase> = emptyList()

    init {
        // Registered on construction and paired with the unregister in destroy.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /** Build the [PreferenceGroup] of this screen */
    abstract fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen

    abstract val title: String?

    protected val isPro: Boolean
        get() = launcher.purchaseModel.pendingPurchase.isEntitled

    open fun onAttach() {}

    open fun destroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        // Recursive: each child also unregisters itself and its own children.
        children.forEach { it.destroy() }
    }

    /** Returns the child screen with the given key, or `null`. */
    fun findChild(childKey: String): KeyScreenBase? = children.firstOrNull { it.key == childKey }

    fun findChildByKey(childKey: String): KeyScreenBase? = findChild(childKey)

    /** The page that shows this screen in the settings activity. */
    open fun createPreference(host: SettingsHost, entry: PagePresenter.PageEntry): PagePresenter =
        PagePresenter(host, entry)

    /** Finishes the settings activity and reloads every other open activity. */
    protected fun reloadActivities() {
        launcher.activities.forEachActivity { reference: WeakReference<BaseActivity> ->
            val activity = reference.get()
            // Checked before BaseActivity so the settings activity is finished rather than
            // restarted. A cleared reference gives null, which matches neither branch and is
            // skipped.
            if (activity is SettingsActivity) {
                activity.finish()
            } else if (activity is BaseActivity) {
                activity.restartActivity()
            }
        }
    }

    /** Show pro dialog or run action if pro is enabled. Returns `true` if action was run. */
    private fun onClickProDialogOrRun(
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int,
        onSuccess: () -> Unit
    ): Boolean =
        if (launcher.purchaseModel.pendingPurchase.isEntitled)
            /**
             * Runs the action and turns its Unit result into true.
             */
            onSuccess().let { true } // run onSuccess().
        else {
            // if not pro, show dialog instead
            launcher.dialogManager.show {
                it.setTitleRes(checkboxText)
                it.setIconRes(R.drawable.ic_lock_24dp)

                // 0 is the default and means no description, so no message is set.
                if (checkboxDesc != 0)
                    it.setMessageRes(checkboxDesc)

                it.setPreviewFeature(launcher.purchaseModel)

                it.setCancelable(false)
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
            // The result of the pro check is dropped; this listener always returns false.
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
        // The lambda's value is the pro check's result: true only when entitled and the action
        // ran, which the doc above ties to accepting the change.
        checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, _ ->
            onClickProDialogOrRun(checkboxText, checkboxDesc, onSuccess)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {}

    /** [checkForProOnClick] for [preference]. */
    @JvmName("checkForProOnClickOf")
    fun checkForProOnClick(
        preference: Preference,
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int = 0,
        onSuccess: () -> Unit = {}
    ) = preference.checkForProOnClick(checkboxText, checkboxDesc, onSuccess)

    /** [onCheckedChangeRequirePro] for [preference]. */
    fun checkForProOnChange(
        preference: TwoStatePreference,
        @StringRes checkboxText: Int,
        @StringRes checkboxDesc: Int = 0,
        onSuccess: () -> Unit = {}
    ) = preference.onCheckedChangeRequirePro(checkboxText, checkboxDesc, onSuccess)

    /**
     * Leaves the settings for the home screen, where the page or action a screen just started shows: finishes the
     * settings activity.
     */
    protected fun openSettings() {
        // Unlike reloadActivities, other activities are neither finished nor restarted.
        launcher.activities.forEachActivity { reference: WeakReference<BaseActivity> ->
            (reference.get() as? SettingsActivity)?.finish()
        }
    }

    /**
     * Shows [infoText] under [preference] as the text of its checked state, and runs [onInfoClick] (if any) when
     * the row is clicked.
     */
    protected fun applyInfoText(
        preference: TwoStatePreference,
        @StringRes infoText: Int,
        onInfoClick: (() -> Unit)?
    ) {
        preference.summaryOnRes = infoText
        // Without a callback the existing click listener is kept as is.
        if (onInfoClick != null) {
            preference.clickListener = Preference.OnClickListener { _, _ -> onInfoClick(); false }
        }
    }

}
