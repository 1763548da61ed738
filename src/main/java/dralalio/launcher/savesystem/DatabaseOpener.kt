package dralalio.launcher.savesystem

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Builds the launcher database with the schema migrations, in the order their SQL builds on each other. */
object DatabaseOpener {
    private const val NAME = "launcher.db"
    private const val FIRST_MIGRATED_VERSION = 38

    fun open(context: Context): Database =
        Room.databaseBuilder(context, Database::class.java, NAME)
            .addMigrations(*migrations(context))
            .build()

    internal fun migrations(context: Context): Array<Migration> =
        listOf(
            AddUserColumnMigration(context), AddRankColumnMigration, DropShortcutIndexMigration, FeedAppTablesMigration,
            WidgetAlignmentMigration, CreateCustomIconTablesMigration, CreateNotificationTableMigration,
            DropNotificationTableMigration, CreatePostTablesMigration
        ).mapIndexed { index, step ->
            object : Migration(FIRST_MIGRATED_VERSION + index, FIRST_MIGRATED_VERSION + index + 1) {
                override fun migrate(db: SupportSQLiteDatabase) = step(db)
            }
        }.toTypedArray()
}
