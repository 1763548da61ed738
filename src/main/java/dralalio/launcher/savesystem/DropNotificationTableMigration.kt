/*
 * Removes the Notification table; without IF EXISTS, the statement fails if that table is absent.
 */
package dralalio.launcher.savesystem

import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal object DropNotificationTableMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSQL("DROP TABLE Notification")
  }
}
