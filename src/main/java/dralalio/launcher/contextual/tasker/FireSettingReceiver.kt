package dralalio.launcher.contextual.tasker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import common.LocaleIntentHelper
import dralalio.launcher.core.LauncherApplication

/**
 * Receives Locale/Tasker's FIRE_SETTING broadcast for a contextual profile setting (made in the profile editor, see
 * EnableProfileEditActivity / DisableProfileEditActivity) and hands it to the host's locale plugin.
 */
class FireSettingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.twofortyfouram.locale.intent.action.FIRE_SETTING" ||
            LocaleIntentHelper.hasUnreadableExtras(intent)) return
        LauncherApplication.getOrCreateComponent(context).localePlugin.fireSetting(intent)
    }
}
