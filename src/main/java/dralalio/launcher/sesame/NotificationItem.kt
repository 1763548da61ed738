package dralalio.launcher.sesame

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.LruCache
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.purchase.IntegrationState
import app.purchase.SesameIntegration
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.ConfirmDialog as ConfirmationDialog
import dralalio.launcher.util.IntentUtils
import dralalio.launcher.util.PackageUtils
import java.lang.ref.WeakReference

/**
 * The Sesame integration's owner ([LauncherHost.integrations]): the settings switch (AppIntegrationsPreferences) asks
 * through its consent dialog and stores the answer with SesameIntegration.enableIntegration.
 */
class NotificationItem(private val host: LauncherHost) {

    /** The Sesame switch of the settings page that asked last. */
    private var switch = WeakReference<TwoStatePreference>(null)

    /** Whether the Sesame app is installed. */
    fun isSesameAvailable(): Boolean = PackageUtils.isInstalled(host.context.packageManager, SESAME_PACKAGE)

    /** Whether the integration is on: Sesame installed and the integration enabled. */
    fun isSesameEnabled(): Boolean = isSesameAvailable() && IntegrationState.enabled

    /**
     * The user switched the Sesame [preference] to [enabled]: the consent dialog asks (to turn it off, in its disable
     * mode); the switch keeps its state until the dialog's answer sets it (a change to the stored state is that answer
     * shown, and taken).
     */
    fun onSesameToggled(enabled: Boolean, preference: TwoStatePreference): Boolean {
        // The switch already matches the asked state, so the change is accepted with no dialog.
        if (enabled == isSesameEnabled()) return true
        // Held weakly so the pending dialog does not hold the settings page; a page that is gone
        // gets no refresh.
        switch = WeakReference(preference)
        host.dialogManager.show { builder ->
            builder.setTitleRes(R.string.integrate_sesame)
            // Turning on passes hasExtraText; turning off passes isDisableMode, so the two are
            // never both set here.
            SesameDialogBuilder(this, host.context, true, enabled, !enabled, switch)(builder)
        }
        // False keeps the switch as it was; the dialog's answer sets it through showState.
        return false
    }

    /** The launcher whose Pro state ([isPreviewEnabled]) unlocks the Sesame integration. */
    fun getSettings(): LauncherHost = host

    /** Stores the Sesame integration as [enabled] and shows it on the settings switch [reference] holds, if any. */
    fun updateState(enabled: Boolean, reference: WeakReference<*>) {
        // Stored before showState runs, which reads the stored state back.
        setEnabledFlag(enabled)
        (reference.get() as? TwoStatePreference)?.let(::showState)
    }

    /** Turns the Sesame integration on or off (SesameIntegration asks Sesame to apply it); connects to Sesame when on. */
    fun setEnabledFlag(enabled: Boolean) {
        SesameIntegration.enableIntegration(host.context, enabled, null)
        // Connects only when turning on, with Sesame installed and not yet connected; turning off
        // leaves any connection as it is.
        if (enabled && isSesameAvailable() && !SesameIntegration.isConnected()) SesameIntegration.connect(host.context, null)
    }

    /** Sesame also lists the shortcuts of apps not used lately. */
    fun setAlternateFlag(enabled: Boolean) = host.preferences.edit { putBoolean(KEY_SESAME_FOR_INACTIVE, enabled) }

    /** Shows the stored state on the Sesame switch. */
    fun refreshSwitches() {
        switch.get()?.let(::showState)
    }

    /** @see refreshSwitches */
    fun refreshAlternate() = refreshSwitches()

    private fun showState(preference: TwoStatePreference) {
        // Set from the stored state rather than the tapped value.
        preference.checked = isSesameEnabled()
        // Redraws the preference so the new checked state shows.
        preference.requestRebind()
    }

    companion object {
        const val SESAME_PACKAGE = "ninja.sesame.app.edge"
        const val KEY_SESAME_FOR_INACTIVE = "dralalio.launcher.key.SESAME_FOR_INACTIVE_APPS"
    }

    /**
     * Each call makes a new cache of at most 64 entries.
     */
    private object SesameDialogHelper : () -> LruCache<String, RowState> {
        override fun invoke(): LruCache<String, RowState> = LruCache(64)
    }

    private class SesameDialogBuilder(
        private val owner: NotificationItem,
        private val context: Context,
        private val enabled: Boolean,
        private val hasExtraText: Boolean,
        private val isDisableMode: Boolean,
        private val reference: WeakReference<*>,
    ) : (ConfirmationDialog.Builder) -> Unit {
        override fun invoke(builder: ConfirmationDialog.Builder) {
            builder.setCheckboxTextRes(R.string.action_do_not_ask_again)

            // Called with its default argument.
            builder.addDismissListener()

            builder.setIconRes(R.drawable.ic_sesame)

            if (owner.isSesameAvailable()) {
                val message: CharSequence = context.getText(R.string.sesame_body)

                val swipeUpInstructions: CharSequence = context.getText(R.string.sesame_instruction)
                val spannable = SpannableStringBuilder().apply {
                    append(message)
                    append('\n')
                    // With flags 0 the span covers only the instruction text; tapping it opens the
                    // help article in a custom tab.
                    append(swipeUpInstructions, object : ClickableSpan() {
                        override fun onClick(view: View) {
                            IntentUtils.openInCustomTab(
                                context,
                                "https://help.app.example/article/20-sesame-integration",
                            )
                        }

                        override fun updateDrawState(textPaint: TextPaint) {
                            textPaint.color = ContextCompat.getColor(context, R.color.hyperlink)
                            textPaint.isUnderlineText = true
                        }
                    }, 0)

                    // The inactive-apps paragraph appears only when turning on with extra text.
                    if (enabled && hasExtraText) {
                        append('\n')
                        append(context.getText(R.string.sesame_for_inactive))
                        append(' ')
                        append(
                            context.getString(
                                R.string.sesame_for_inactive_reason,
                                context.getString(R.string.sesame_inactive_period),
                            ),
                        )
                    }
                }

                builder.setMessage(spannable, true)
                if (enabled) {
                    if (isDisableMode) {
                        builder.addButton(R.string.hint_open_sesame)
                    } else {
                        // This button turns the integration on and also shows it on the switch.
                        builder.addButton(R.string.sesame_disable_for_inactive) { _, _ ->
                            owner.updateState(enabled = true, reference)
                        }
                    }
                } else {
                    // When turning off, the dialog shows the launcher's preview state, without the
                    // preview image.
                    builder.setPreviewFeature(owner.getSettings().isPreviewEnabled, showPreviewImage = false)
                }
            } else {
                // Sesame is not available: link to the help article instead.
                builder.setTitleRes(R.string.sesame_body)
                builder.addButton(R.string.sesame_instruction, onClickListener = { _, _ ->
                    IntentUtils.openInCustomTab(
                        context,
                        "https://help.app.example/article/20-sesame-integration",
                    )
                })
            }

            // In disable mode the positive button reads No and stores the integration as off.
            if (isDisableMode) {
                builder.setPositiveButtonRes(R.string.action_no) { _, _ ->
                    owner.updateState(enabled = false, reference)
                }
            } else {
                builder.setPositiveButtonRes(R.string.action_yes) { _, _ ->
                    if (enabled) {
                        // Stored before the refresh, which reads the stored state.
                        owner.setEnabledFlag(true)
                        owner.refreshSwitches()
                    } else {
                        // When not turning on, Yes only sets the inactive-apps option; the
                        // integration itself stays as it was.
                        owner.setAlternateFlag(true)
                        owner.refreshAlternate()
                    }
                }
            }
        }
    }
}
