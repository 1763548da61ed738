package dralalio.launcher.shortcut

import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Bundle
import dralalio.launcher.TestLauncher

/** Another app's pin request (a shortcut or a widget) as the system hands it over; [accepted] holds what Add gave. */
class TestPinRequest(private val shortcut: ShortcutInfo?, private val widget: AppWidgetProviderInfo?) : IPinItemRequest.Stub() {
    var accepted: Bundle? = null
    var acceptCount = 0
    /** The app withdrew the request (or the system let it expire). */
    var withdrawn = false

    override fun isValid() = !withdrawn && acceptCount == 0
    override fun accept(options: Bundle?): Boolean {
        acceptCount++
        accepted = options
        return true
    }
    override fun getShortcutInfo() = shortcut
    override fun getAppWidgetProviderInfo() = widget
    override fun getExtras(): Bundle? = null

    /** The intent the system sends to the default launcher for this request. */
    fun intent(): Intent = Intent(if (shortcut != null) LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT else LauncherApps.ACTION_CONFIRM_PIN_APPWIDGET)
        .setPackage(TestLauncher.app.packageName)
        .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest(this,
            if (shortcut != null) LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT else LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET))
}
