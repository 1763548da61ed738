/*
 * Drops index_NShortcutEntity_shortcut_id, which must already exist because the statement has no
 * IF EXISTS.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object DropShortcutIndexMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
  }
}
