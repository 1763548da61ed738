/*
 * Shifts widget alignment 1 to 0, then 2 to 1. If the two updates ran in reverse order, rows with
 * 2 would end up at 0.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object WidgetAlignmentMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
    db.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
  }
}
