package app.purchase

import android.app.backup.BackupManager
import android.content.Context

/** Tells the system's backup service that the launcher's settings changed, so they are backed up anew (host `changes`). */
class SettingsChanges(private val context: Context) {
    fun notifyChanged() {
        BackupManager(context).dataChanged()
    }
}
