package dralalio.launcher.core

import app.purchase.AppSummary
import app.purchase.DatabaseAccess
import dralalio.launcher.savesystem.Database
import dralalio.launcher.shortcut.ShortcutInfo2
import dralalio.launcher.widget.Widget

/** The opened database, as the boot tasks hand it to the host, with the rows the item model loads from it. */
class DatabaseHolder(val database: Database) {
    fun appInfoDao(): DatabaseAccess = database.databaseAccess()

    fun getApps(): Array<AppSummary> = appInfoDao().getAllColumns()

    fun getSlotCount(): Int = appInfoDao().getMaxId() ?: 0

    fun getShortcuts(): List<ShortcutInfo2> = database.shortcutDao().getAll()

    fun getWidgets(): Array<Widget> = database.widgetDao().getAll()
}
