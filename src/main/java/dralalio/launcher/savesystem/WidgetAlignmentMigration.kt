package dralalio.launcher.savesystem

import lib.SqlDatabase

internal object WidgetAlignmentMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSql("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
    db.execSql("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
  }
}
