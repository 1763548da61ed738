package dralalio.launcher.settings

import app.purchase.PagePresenter

/** Listens to the settings view model for the page to show (SettingsActivity). */
interface NotificationItem {
    fun bindPresenter(pageEntry: PagePresenter.PageEntry)
}
