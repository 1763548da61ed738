package dralalio.launcher.shortcut

import android.app.Activity
import android.content.Intent
import android.content.pm.LauncherApps
import app.purchase.ErrorReporter
import app.purchase.ShortcutChanges
import common.ActivityHandler
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Takes the result of a shortcut-config activity ([ShortcutModels.REQUEST_CREATE_SHORTCUT], started from the "Add
 * shortcut" screen): the job of the left-out ShortcutManager's onActivityResult. A pin request is accepted (the system
 * then reports the pinned shortcut, which joins home); a legacy shortcut intent is stored and pinned.
 */
class ShortcutResults(private val host: LauncherHost) : ActivityHandler.Listener {

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != ShortcutModels.REQUEST_CREATE_SHORTCUT) return false
        if (resultCode == Activity.RESULT_OK && data != null) {
            val request = LauncherUtil.getPinItemRequest(data)
            if (request != null) {
                if (request.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT && request.isValid) {
                    if (!request.accept()) ErrorReporter.showError(activity)
                } else {
                    ErrorReporter.logError(IllegalArgumentException("Pin item request invalid. Type: ${request.requestType}, isValid: ${request.isValid}"))
                }
                return true
            }
            createAndPinLegacyShortcut(data)
        }
        return true
    }

    /** Stores the legacy shortcut that [data] describes and adds it to home. */
    private fun createAndPinLegacyShortcut(data: Intent) {
        host.launch {
            val changes = withContext(Dispatchers.IO) {
                val changes = ShortcutChanges(host)
                try {
                    val dao = host.database.shortcutDao()
                    val entity = ShortcutEntityFactory(host).createFromIntent(data)
                    dao.insert(entity)
                    entity.shortcutId = checkNotNull(dao.getIdByPackageAndTimeStamp(entity.packageName, entity.createdTime)) { "id is null" }
                    changes.add(ShortcutInfo3(host, entity))
                } catch (e: Exception) {
                    ErrorReporter.logError(e)
                }
                changes
            }
            changes.commit()
        }
    }

    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean) = false
}
