/*
 * Creates the CustomIcon and ContextualProfile tables and their indexes. Every statement uses IF
 * NOT EXISTS, so running it on a database that already has them changes nothing. Calling the
 * object as a function runs migrate.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object CreateCustomIconTablesMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    // A CustomIcon row is keyed by item, item type, icon pack package name and suggestion index
    // together, so one item can hold several suggestions per icon pack. icon_resource_name and
    // icon may be null.
    db.execSQL(
      """
                        CREATE TABLE IF NOT EXISTS CustomIcon (
                            'item_id' INTEGER NOT NULL,
                            'item_type' INTEGER NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'icon_icon_pack_package_name' TEXT NOT NULL,
                            'icon_resource_name' TEXT,
                            'icon' BLOB,
                            'icon_color' INTEGER NOT NULL,
                            'launcher_icon_pack_package_name' TEXT NOT NULL,
                            'suggestion_index' INTEGER NOT NULL,
                            'version' INTEGER NOT NULL,
                            PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index')
                        )
                        """)

    db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon ('item_id', 'item_type')")
    // launcher_icon_pack_package_name is third in the primary key, so lookups by that column alone
    // need this separate index.
    db.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name ON CustomIcon ('launcher_icon_pack_package_name')")

    db.execSQL(
      """
                        CREATE TABLE IF NOT EXISTS ContextualProfile (
                            'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                            'uuid' TEXT NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'creation_time' INTEGER NOT NULL,
                            'last_trigger_time' INTEGER NOT NULL
                        )
                        """)
    // uuid must be unique across profiles, so inserting a duplicate fails with a constraint error.
    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)")
  }
}
