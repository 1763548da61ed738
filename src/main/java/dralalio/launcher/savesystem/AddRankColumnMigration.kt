package dralalio.launcher.savesystem

import lib.SqlDatabase

internal object AddRankColumnMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSql("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
  }
}
