/*
 * Schema migration that adds a non-null user column to four entity tables and rebuilds the
 * AppEntity unique index so that it includes that column. As a function object, invoking it runs
 * addUserColumns on the given database.
 */
package dralalio.launcher.savesystem

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase

internal class AddUserColumnMigration(private val context: Context) : (SqlDatabase) -> Unit {
    override fun invoke(p1: SqlDatabase) {
        addUserColumns(p1)
    }

    fun addUserColumns(db: SqlDatabase) {
        val userManager = context.getSystemService("user") as UserManager
        // Existing rows receive the running profile's serial number as the column default, so
        // pre-migration data is attributed to the current user.
        val serialNumberForUser: Long = userManager.getSerialNumberForUser(Process.myUserHandle())

        db.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumberForUser")
        db.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumberForUser")
        db.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumberForUser")
        db.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumberForUser")
        // Dropping the two-column unique index lets the same package and class exist once per user
        // under the new three-column index.
        db.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
        db.execSQL("""CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)""")
    }
}
