/*
 * Adds a non-null integer rank column to AppEntity, filling existing rows with 0; invoke delegates
 * to migrate.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object AddRankColumnMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
  }
}
