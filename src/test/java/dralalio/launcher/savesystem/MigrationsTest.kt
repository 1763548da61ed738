package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MigrationsTest {
    private fun legacyDatabase(): SupportSQLiteDatabase {
        val context = RuntimeEnvironment.getApplication()
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE AppEntity (id INTEGER PRIMARY KEY NOT NULL, package_name TEXT NOT NULL, class_name TEXT NOT NULL, flags INTEGER NOT NULL, " +
                        "icon_color_vibrant INTEGER NOT NULL, version_code INTEGER NOT NULL, install_date INTEGER NOT NULL, added_to_db_date INTEGER NOT NULL, " +
                        "last_updated_date INTEGER NOT NULL, usage_rank INTEGER NOT NULL, app_type INTEGER NOT NULL, modified_icon BLOB NOT NULL, label TEXT NOT NULL, corrected_label TEXT NOT NULL)")
                    db.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name ON AppEntity (package_name, class_name)")
                    db.execSQL("CREATE TABLE ShortcutEntity (id INTEGER PRIMARY KEY NOT NULL)")
                    db.execSQL("CREATE TABLE WidgetEntity (id INTEGER PRIMARY KEY NOT NULL)")
                    db.execSQL("CREATE TABLE NSCEntity (id INTEGER PRIMARY KEY NOT NULL, shortcut_id TEXT)")
                    db.execSQL("CREATE INDEX index_NShortcutEntity_shortcut_id ON NSCEntity (shortcut_id)")
                    db.execSQL("CREATE TABLE FeedEntity (feed_type INTEGER NOT NULL, feed_index INTEGER NOT NULL, id INTEGER NOT NULL, type INTEGER NOT NULL)")
                    db.execSQL("CREATE TABLE OcEntity (date INTEGER PRIMARY KEY NOT NULL, id INTEGER NOT NULL)")
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    private fun tables(db: SupportSQLiteDatabase): Set<String> =
        db.query("SELECT name FROM sqlite_master WHERE type = 'table'").use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }

    @Test
    fun legacyTablesAreMigratedInVersionOrderToTheCurrentTables() {
        val context = RuntimeEnvironment.getApplication()
        val db = legacyDatabase()
        db.execSQL("INSERT INTO AppEntity VALUES (5, 'org.app', 'org.app.Main', 0, 7, 3, 10, 11, 12, 9, 1, x'00', 'Mail', 'mail')")
        db.execSQL("INSERT INTO FeedEntity VALUES (24, 0, 5, 0)")

        listOf(AddUserColumnMigration(context), AddRankColumnMigration, DropShortcutIndexMigration, FeedAppTablesMigration,
            WidgetAlignmentMigration, CreateCustomIconTablesMigration, CreateNotificationTableMigration,
            DropNotificationTableMigration, CreatePostTablesMigration).forEach { it(db) }

        assertEquals(setOf("App", "Feed", "ContextualProfile", "Oc", "Shortcut", "Widget", "CustomIcon", "Purchase", "Post", "VoteOption"),
            tables(db) - setOf("android_metadata", "sqlite_sequence"))
        db.query("SELECT label, normalized_label, usage, rank, icon_color FROM App WHERE id = 5").use {
            assertTrue(it.moveToFirst())
            assertEquals("Mail", it.getString(0))
            assertEquals("mail", it.getString(1))
            assertEquals(9, it.getInt(2))
            assertEquals(7, it.getInt(4))
        }
        db.query("SELECT id, item_id FROM Feed").use {
            assertTrue(it.moveToFirst())
            assertEquals(7, it.getInt(0))
            assertEquals(5, it.getInt(1))
        }
        assertFalse(db.query("PRAGMA table_info(Shortcut)").use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList() }.contains("custom_icon"))
    }
}
