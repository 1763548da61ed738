/*
 * Creates the Notification table if it is missing; invoke delegates to migrate, which issues a
 * single statement.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object CreateNotificationTableMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    // Rows are keyed by key and post_time together, so the same notification key can be stored
    // once per post time. Only the channel, sentiment, category and shortcut columns accept null.
    // Every other column is required and has no default, so inserts must supply it.
    db.execSQL(
      """
                        CREATE TABLE IF NOT EXISTS Notification (
                            'key' TEXT NOT NULL,
                            'package' TEXT NOT NULL,
                            'user' INTEGER NOT NULL,
                            'post_time' INTEGER NOT NULL,
                            'reference_time' INTEGER NOT NULL,
                            'removed_time' INTEGER NOT NULL,
                            'time_zone_offset' INTEGER NOT NULL,
                            'channel_id' TEXT,
                            'parent_channel_id' TEXT,
                            'channel_name' TEXT,
                            'importance' INTEGER NOT NULL,
                            'sentiment' INTEGER,
                            'removed_reason' INTEGER NOT NULL,
                            'category' TEXT,
                            'shortcut_id' TEXT,
                            'flags' INTEGER NOT NULL,
                            PRIMARY KEY ('key', 'post_time')
                        )
                        """)
  }
}
