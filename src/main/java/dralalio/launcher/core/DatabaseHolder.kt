package dralalio.launcher.core

import app.purchase.AppSummary
import app.purchase.DatabaseAccess
import dralalio.launcher.savesystem.Database
import dralalio.launcher.shortcut.ShortcutInfo2
import dralalio.launcher.widget.Widget

/**
 * The opened database with the rows the item model starts from, queried when the holder is made: the boot task
 * (PreQueriedDbTask) makes it in the background, so the host can build its model on the main thread.
 */
class DatabaseHolder(val database: Database) {
    private val apps: Array<AppSummary> = database.databaseAccess().getAllColumns()
    private val slotCount: Int = database.databaseAccess().getMaxId() ?: 0
    private val shortcuts: List<ShortcutInfo2> = database.shortcutDao().getFlaggedShortcuts()
    private val widgets: Array<Widget> = database.widgetDao().getAll()

    fun appInfoDao(): DatabaseAccess = database.databaseAccess()

    fun getApps(): Array<AppSummary> = apps

    fun getSlotCount(): Int = slotCount

    fun getShortcuts(): List<ShortcutInfo2> = shortcuts

    fun getWidgets(): Array<Widget> = widgets
}
