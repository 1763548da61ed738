package dralalio.launcher.savesystem

import androidx.room.RoomDatabase
import app.purchase.BillingStore
import app.purchase.DatabaseAccess
import app.purchase.FeedDao
import app.purchase.HistoryDao
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.shortcut.ShortcutDao
import dralalio.launcher.stream.PostDao
import dralalio.launcher.widget.WidgetDao

/** The launcher's Room database, schema 47; Database_Impl is the generated implementation. */
abstract class Database : RoomDatabase() {
    abstract fun databaseAccess(): DatabaseAccess
    abstract fun feedDao(): FeedDao
    abstract fun historyDao(): HistoryDao
    abstract fun shortcutDao(): ShortcutDao
    abstract fun widgetDao(): WidgetDao
    abstract fun customIconDao(): IconLoader
    abstract fun billingStore(): BillingStore
    abstract fun postDao(): PostDao

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        runInTransaction {
            for (table in TABLES) db.execSQL("DELETE FROM `$table`")
        }
    }

    private companion object {
        val TABLES = listOf("VoteOption", "Post", "App", "Feed", "ContextualProfile", "Oc", "Shortcut", "Widget", "CustomIcon", "Purchase")
    }
}
