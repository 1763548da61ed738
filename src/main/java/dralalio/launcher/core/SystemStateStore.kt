package dralalio.launcher.core

import android.os.Build
import androidx.core.content.edit
import dralalio.launcher.util.FeatureFlags
import java.util.Locale

/**
 * A persistent store to track state that may imply some changes are needed on next startup.
 */
class SystemStateStore(private val application: Launcher) {

    // Fingerprint of locale, version tag and SDK level, compared against the stored one
    // to find out whether any of them changed since it was last saved.
    private val systemState = buildSystemState()

    /**
     * Writes only when the fingerprint differs from the stored one, so repeated calls after the
     * first save cost no preference write.
     */
    fun saveState() {
        if (!isStateChanged()) {
            return
        }

        application.prefs.edit {
            putString("dralalio.launcher.key.SYSTEM_STATE", systemState)
        }
    }

    /**
     * Determines if the previous state on this device was changed
     */
    fun isStateChanged(): Boolean {
        // The value is null when nothing was ever saved, so a first start always counts as
        // changed.
        val prevState = application.prefs.getString("dralalio.launcher.key.SYSTEM_STATE", null)
        return systemState != prevState
    }

    /**
     * With language tags "en-US,fr-FR", version tag "v" and SDK 34, this gives
     * "en-US,fr-FR-v-34-1". Changing any part, including the trailing constant, marks every stored
     * state as changed.
     */
    private fun buildSystemState(): String {
        val version = application.versionTag()

        return (if (FeatureFlags.useLanguageTags) {
            application.context.resources.getConfiguration().locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }) + "-" + version + "-" + Build.VERSION.SDK_INT + "-1"
    }

    companion object {
        /** Forgets the stored state, so the next start re-initialises items as after a system change. */
        fun invalidate(application: Launcher) {
            application.prefs.edit {
                remove("dralalio.launcher.key.SYSTEM_STATE")
            }
        }

        fun saveUpdateTime(application: Launcher): Long {
            val diff = System.currentTimeMillis()
            application.prefs.edit {
                putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", diff)
            }
            return diff
        }

        fun getLastUpdatedTime(application: Launcher): Long {
            // 0 means no time was stored yet. The first read stores the current time, so later
            // reads return that same first value.
            val count = application.prefs.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0)
            if (count == 0L) {
                return saveUpdateTime(application)
            }

            return count
        }
    }
}
