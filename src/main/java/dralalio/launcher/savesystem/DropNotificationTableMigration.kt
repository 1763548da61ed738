package dralalio.launcher.savesystem

import lib.SqlDatabase

internal object DropNotificationTableMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSql("DROP TABLE Notification")
  }
}
