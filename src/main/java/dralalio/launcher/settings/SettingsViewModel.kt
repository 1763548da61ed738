package dralalio.launcher.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.purchase.MainSettingsScreen
import app.purchase.PagePresenter
import dralalio.launcher.core.LauncherApplication

/**
 * Holds the settings screens across configuration changes: the root screen ([keyScreen]) and the
 * listeners that show a page when one is opened.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val keyScreen = MainSettingsScreen(LauncherApplication.getOrCreateComponent(application))

    private val listeners = ArrayList<NotificationItem>()

    fun addListener(listener: NotificationItem) {
        listeners.add(listener)
    }

    fun removeListener(listener: NotificationItem) {
        listeners.remove(listener)
    }

    /** Shows [pageEntry] in every attached settings activity. */
    fun openPage(pageEntry: PagePresenter.PageEntry) {
        listeners.toList().forEach { it.bindPresenter(pageEntry) }
    }

    override fun onCleared() {
        keyScreen.destroy()
    }
}
