/*
 * Creates the Post, VoteOption and Purchase tables, then rebuilds Shortcut through a copy table,
 * which adds original_label, original_icon and original_icon_color. The rebuild follows SQLite's
 * create, copy, drop, rename sequence, so the statements must run in the order written.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object CreatePostTablesMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, " +
            "'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")

    // Each vote option belongs to a post. When foreign key enforcement is on, deleting a post or
    // changing its id deletes or updates that post's options.
    db.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), " +
            "FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")
    db.execSQL("CREATE INDEX index_VoteOption_post ON VoteOption ('post')")

    db.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, " +
            "'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")

    db.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, " +
            "`user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, " +
            "`original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, " +
            "`original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, " +
            "`app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")

    // Copies every Shortcut row with its id kept, so existing references by id still match.
    // original_label and original_icon are set to NULL, and original_icon_color is set to 0.
    db.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, " +
            "icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) SELECT " +
            "id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, " +
            "NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")
    // The old table is dropped only after the copy has finished, and the rename then makes queries
    // against Shortcut read the rebuilt table.
    db.execSQL("DROP TABLE Shortcut")
    db.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
  }
}
