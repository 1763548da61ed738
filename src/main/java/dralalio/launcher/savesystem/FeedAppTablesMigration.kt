/*
 * Moves data from the older *Entity tables into new Feed, App and Oc tables, creates Widget and
 * Shortcut empty, then drops all six old tables and adds a unique index on App. Creation has to
 * come before the INSERT ... SELECT copies, and the drops after them, because the copies read the
 * old tables. Rows in WidgetEntity, NSCEntity and ShortcutEntity are dropped without being copied.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object FeedAppTablesMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    // A Feed row is keyed by feed id, type and position, so each position in a feed holds one
    // item.
    db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL," +
            "'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
    db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, " +
            "'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, " +
            "'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, " +
            "'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))");
    db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, " +
            "'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, " +
            "'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, " +
            "'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, " +
            "'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, " +
            "'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, " +
            "'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, " +
            "PRIMARY KEY('date'))")

    // Each old feed_type becomes the feed id, and each old feed_index becomes the position. Every
    // copied row gets type 0.
    db.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")
    // Columns are renamed during the copy: icon_color_vibrant to icon_color, usage_rank to usage,
    // app_type to categories, modified_icon to icon, and corrected_label to normalized_label.
    // store_cat starts at 0.
    db.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, " +
            "store_cat, categories,icon,label,normalized_label) SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, " +
            "added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity");
    // Each OcEntity row becomes an Oc row keyed by its date, with item_type 0 and flags 1.
    db.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity");

    // Rows copied from feed 24 move to feed id 7.
    db.execSQL("UPDATE Feed SET id = 7 WHERE id = 24");

    db.execSQL("DROP TABLE AppEntity")
    db.execSQL("DROP TABLE FeedEntity")
    db.execSQL("DROP TABLE WidgetEntity")
    db.execSQL("DROP TABLE NSCEntity")
    db.execSQL("DROP TABLE ShortcutEntity")
    db.execSQL("DROP TABLE OcEntity")

    // The index is built after the copy. If App holds two rows with the same package, class and
    // user, creating the index fails, and the migration fails with it.
    db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)");
  }
}
