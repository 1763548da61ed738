package app.purchase

import de.Maxr1998.modernpreferences.PreferenceScreen
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/**
 * The part of the advanced settings that controls how the launcher turns the screen off: whether the lock-screen
 * action uses the accessibility workaround instead of root ([LockScreenManager] reads the same key). It is a nested
 * screen that adds itself to the advanced screen's builder.
 */
class ScreenController(launcher: LauncherHost) : KeyScreenBase(launcher, "KEY_SCREEN_CONTROLLER") {

    override val title: String? get() = null

    override fun createItem(builder: PreferenceScreen.Builder): PreferenceScreen {
        val screen = PreferenceScreen.Builder(builder, key)
        screen.titleRes = R.string.lock_screen_button
        screen.iconRes = R.drawable.ic_lock_24dp
        val workaround = SwitchPreference(KEY_USE_WORKAROUND)
        workaround.titleRes = R.string.lock_screen_workaround_title
        workaround.summaryRes = R.string.lock_screen_workaround_summary
        workaround.iconRes = R.drawable.ic_lock_24dp
        workaround.visible = prefs.getBoolean("dralalio.launcher.key.LOCK_SCREEN_ACTION_ENABLED", false)
        screen.addPreferenceItem(workaround)
        return screen.build().also { builder.addPreferenceItem(it) }
    }

    companion object {
        const val KEY_USE_WORKAROUND = "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND"
    }
}
