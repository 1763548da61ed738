package dralalio.launcher.savesystem

import lib.SqlDatabase

internal object DropShortcutIndexMigration : (SqlDatabase) -> Unit {
  override fun invoke(db: SqlDatabase) {
    migrate(db)
  }

  fun migrate(db: SqlDatabase) {
    db.execSql("DROP INDEX index_NShortcutEntity_shortcut_id")
  }
}
