/*
 * Stores and reads rows of the `App` table as AppInfo objects on a Room database, as the concrete
 * subclass of DatabaseAccess. Writes go through insertion, deletion and update adapters and two
 * shared statements, all built once in the constructor. Each write runs inside a transaction that
 * is marked successful only after the statement returns, so an exception rolls it back. Reads
 * acquire a pooled RoomSQLiteQuery, bind arguments in placeholder order, and run it through
 * DbUtil.query. They copy cursor columns into AppInfo, AppSummary or InstalledPackageInfo objects,
 * then close the cursor and release the query in a finally block. Three of the queries skip rows
 * whose flags have any bit of 768 set.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class AppDaoImpl extends DatabaseAccess {
    /**
     * The database every statement, query and transaction in this class runs against; each adapter
     * and shared statement below is created against it as well.
     */
    private final RoomDatabase __db;
    /**
     * Adapter whose statement replaces an existing row when a key or unique constraint clashes;
     * replaceEntries uses it.
     */
    private final EntityInsertionAdapter<AppInfo> insertAdapter;
    /**
     * Adapter whose statement aborts on a clash, so a duplicate key throws instead of overwriting;
     * insertAll uses it.
     */
    private final EntityInsertionAdapter<AppInfo> insertOrAbortAdapter;
    /**
     * Deletes one row matched by id; deleteEntry uses it.
     */
    private final EntityDeletionOrUpdateAdapter<AppInfo> __deletionAdapterOfAppInfo;
    /**
     * Rewrites all seventeen columns of the row matched by id; updateEntry and updateEntries use
     * it.
     */
    private final EntityDeletionOrUpdateAdapter<AppInfo> __updateAdapterOfAppInfo;
    /**
     * Reused compiled statement for setFlagValue; each acquire must be paired with a release so
     * the next caller can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;
    /**
     * Reused compiled statement for clear, with the same acquire and release pairing.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Creates every adapter and shared statement against the given database; the SQL each returns
     * from createQuery is what runs when the matching method is called later.
     */
    public AppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        insertAdapter = new EntityInsertionAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds one AppInfo into the 17 placeholders of the reused statement. Every slot is
            // bound on each call, with bindNull for absent object fields, so nothing carries over
            // from the previous entity bound to the same statement.
            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                if (value.icon == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.icon);
                }
                if (value.subtitle == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.subtitle);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                // getCategory() fills slot 4, the id column, so this getter supplies the row key;
                // a value of 0 becomes NULL through nullif.
                stmt.bindLong(4, value.getCategory());
                // getClassName() fills slot 5, package_name, and getDescription() below fills slot
                // 6, class_name; a null in either is stored as SQL NULL.
                if (value.getClassName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getClassName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDescription());
                }
                // Slots 7 to 17 take getTimestamp, getLaunches, getPosition, getInstallTime,
                // getLastUsed, getUsageTime, getLastOpened, getFlags, getScore, getPriority and
                // getSortKey, in that order. They go into user, flags, icon_color, version_code,
                // install_date, added_to_db_date, last_updated_date, usage, rank, store_cat and
                // categories. Each value is widened to a 64-bit integer by bindLong.
                stmt.bindLong(7, value.getTimestamp());
                stmt.bindLong(8, value.getLaunches());
                stmt.bindLong(9, value.getPosition());
                stmt.bindLong(10, value.getInstallTime());
                stmt.bindLong(11, value.getLastUsed());
                stmt.bindLong(12, value.getUsageTime());
                stmt.bindLong(13, value.getLastOpened());
                stmt.bindLong(14, value.getFlags());
                stmt.bindLong(15, value.getScore());
                stmt.bindLong(16, value.getPriority());
                stmt.bindLong(17, value.getSortKey());
            }
        };
        insertOrAbortAdapter = new EntityInsertionAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                // Same columns and nullif handling as the replace statement. OR ABORT instead
                // makes a key or unique clash fail the statement with a constraint error and
                // leaves the existing row untouched.
                return "INSERT OR ABORT INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // The binding matches the replace adapter slot for slot. A field added to one must be
            // added to both, and to the update adapter below, or the placeholder numbers no longer
            // line up.
            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                if (value.icon == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.icon);
                }
                if (value.subtitle == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.subtitle);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                stmt.bindLong(4, value.getCategory());
                if (value.getClassName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getClassName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDescription());
                }
                stmt.bindLong(7, value.getTimestamp());
                stmt.bindLong(8, value.getLaunches());
                stmt.bindLong(9, value.getPosition());
                stmt.bindLong(10, value.getInstallTime());
                stmt.bindLong(11, value.getLastUsed());
                stmt.bindLong(12, value.getUsageTime());
                stmt.bindLong(13, value.getLastOpened());
                stmt.bindLong(14, value.getFlags());
                stmt.bindLong(15, value.getScore());
                stmt.bindLong(16, value.getPriority());
                stmt.bindLong(17, value.getSortKey());
            }
        };
        __deletionAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                // Deletes the row whose id equals the bound value; an id with no row deletes
                // nothing and raises no error.
                return "DELETE FROM `App` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                // Binds getCategory(), the same value the insert adapters place in the id column,
                // so an entity targets the row keyed by that value.
                stmt.bindLong(1, value.getCategory());
            }
        };
        __updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
            @Override
            public String createQuery() {
                // Sets every column, id included, from the entity and finds the row through the
                // trailing eighteenth placeholder. OR ABORT makes a constraint clash fail the
                // statement instead of replacing some other row.
                return "UPDATE OR ABORT `App` SET `icon` = ?,`label` = ?,`normalized_label` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`flags` = ?,`icon_color` = ?,`version_code` = ?,`install_date` = ?,`added_to_db_date` = ?,`last_updated_date` = ?,`usage` = ?,`rank` = ?,`store_cat` = ?,`categories` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppInfo value) {
                // Slots 1 to 17 mirror the insert binding exactly, so the row is fully
                // overwritten; icon and both labels become NULL when the entity's fields are null.
                if (value.icon == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.icon);
                }
                if (value.subtitle == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.subtitle);
                }
                if (value.title == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.title);
                }
                stmt.bindLong(4, value.getCategory());
                if (value.getClassName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getClassName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDescription());
                }
                stmt.bindLong(7, value.getTimestamp());
                stmt.bindLong(8, value.getLaunches());
                stmt.bindLong(9, value.getPosition());
                stmt.bindLong(10, value.getInstallTime());
                stmt.bindLong(11, value.getLastUsed());
                stmt.bindLong(12, value.getUsageTime());
                stmt.bindLong(13, value.getLastOpened());
                stmt.bindLong(14, value.getFlags());
                stmt.bindLong(15, value.getScore());
                stmt.bindLong(16, value.getPriority());
                stmt.bindLong(17, value.getSortKey());
                // Slot 18 feeds the WHERE clause with the same getCategory() value as slot 4. The
                // id column is therefore rewritten with the value it is matched by.
                stmt.bindLong(18, value.getCategory());
            }
        };
        // The text never changes, so one compiled statement can be shared between calls;
        // setFlagValue binds its two placeholders.
        this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE App SET usage = (?) WHERE id = (?)";
                return _query;
            }
        };
        // Parameterless delete of every row, shared by clear.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM App";
                return _query;
            }
        };
    }

    /**
     * Inserts all entries in one transaction. If any entry clashes, the abort statement throws,
     * setTransactionSuccessful is skipped, and endTransaction rolls back the entries this call
     * already inserted, so either all go in or none do. Example: entries keyed 5, 6, 5, none
     * stored before, fail on the third, and rows 5 and 6 are undone.
     */
    @Override
    public void insertAll(final AppInfo... entries) {
        // Fails fast if the current thread is inside a Room suspending transaction, where a
        // blocking call like this one is not allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertOrAbortAdapter.insert(entries);
            // Reached only after every insert returned; placing it last is what lets a thrown
            // exception roll the batch back.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both paths, committing if the transaction was marked successful and rolling
            // back otherwise; without it the transaction would stay open on this thread.
            __db.endTransaction();
        }
    }

    /**
     * Deletes every row whose id is in the list with one statement sized to the list. Example: ids
     * [3, 7, 9] give "DELETE FROM App WHERE id IN (?,?,?)" with 3, 7 and 9 bound to slots 1 to 3.
     * An empty list gives "IN ()", which SQLite accepts and which matches nothing.
     */
    @Override
    public void deleteIds(final List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM App WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call rather than shared, because the statement text depends on the list
        // size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null element is bound as NULL, and id IN (NULL) is never true, so it removes
            // nothing while the other ids still apply.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction starts only after compiling and binding, so a failure while building the
        // statement leaves no transaction open.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same statement shape as deleteIds for a primitive array, so there is no null case; an empty
     * array likewise deletes nothing.
     */
    @Override
    public void deleteRows(final int[] ids) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM App WHERE id IN (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (int _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every row whose user column equals the argument, fully mapped including the icon
     * blob, in the order SQLite yields them, since there is no ORDER BY. No match gives an empty
     * list, not null.
     */
    @Override
    public List<AppInfo> getByUser(final long user) {
        final String _sql = "SELECT * FROM App WHERE user = (?)";
        // Takes a pooled query object with one argument slot. It has to be released once the
        // cursor is closed, which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so the per-row code
            // does no name lookups and the column order of SELECT * does not matter.
            final int _cursorIndexOfIcon = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final int _cursorIndexOfAddedToDbDate = ColumnIndexes.getColumnIndex(_cursor, "added_to_db_date");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfStoreCat = ColumnIndexes.getColumnIndex(_cursor, "store_cat");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            // Presized to the row count so the list does not regrow while rows are added.
            final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpInstallDate;
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                final long _tmpAddedToDbDate;
                _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
                final long _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final int _tmpStoreCat;
                _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                final AppInfo _item;
                // The constructor takes fourteen values, id through categories. icon, label and
                // normalized_label are not among them, so the next lines assign them to the public
                // fields.
                _item = new AppInfo(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpVersionCode, _tmpInstallDate, _tmpAddedToDbDate, _tmpLastUpdatedDate, _tmpUsage, _tmpRank, _tmpStoreCat, _tmpCategoriesMask);
                _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
                // label goes into subtitle and normalized_label into title, matching the insert
                // binding that writes subtitle to label and title to normalized_label, so a round
                // trip keeps each string in its field.
                _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, and both happen
            // even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the id of the first row matching package, class and user, or null when none matches.
     * A null packageName or className binds NULL, and column = NULL is never true in SQL, so the
     * result is then null.
     */
    @Override
    public Integer countByKeys(final String packageName, final String className, final long user) {
        final String _sql = "SELECT id FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (className == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, className);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // An id stored as NULL also yields null, so a caller cannot tell that case apart
                // from no matching row.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the base class's batch handling inside one transaction. Every write it makes through
     * this database commits together, or all of them roll back together if it throws. There is no
     * suspending-transaction check before the transaction starts here.
     */
    @Override
    public void processBatch(final MostUsedApps.AppUsage[] apps) {
        __db.beginTransaction();
        try {
            super.processBatch(apps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each entry by its key value in one transaction. An entry whose id has no row changes
     * nothing and raises no error, while a constraint clash on any entry aborts and rolls back the
     * whole list. The count of changed rows from handleMultiple is not returned.
     */
    @Override
    public void updateEntries(final List<AppInfo> entries) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAppInfo.handleMultiple(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the ids of all rows with this package and user, across every class name. A null
     * packageName matches nothing.
     */
    @Override
    public int[] getIdsForKey(final String packageName, final long user) {
        final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // The array length comes from getCount before the loop, and _index fills it in cursor
            // order, so each slot is written exactly once and an empty result is a zero-length
            // array.
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final int _item;
                _item = _cursor.getInt(0);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds flags to the first placeholder of the shared UPDATE and id to the second, which
     * selects the row. An id with no row leaves the table unchanged.
     */
    @Override
    public void setFlagValue(final int id, final int flags) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, flags);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in the finally block after endTransaction, so a failed update still hands
            // the statement back for the next call.
            __preparedStmtOfUpdateUsage.release(_stmt);
        }
    }

    /**
     * Returns a projection of every row whose flags have neither bit 256 nor bit 512 set, 768
     * being their sum. Example: flags 4 gives 4 & 768 = 0 and the row is kept; flags 260 gives 260
     * & 768 = 256 and the row is skipped.
     */
    @Override
    public InstalledPackageInfo[] getAllItems() {
        final String _sql = "SELECT package_name, class_name, flags, version_code, last_updated_date, user, install_date FROM App WHERE flags & 768 = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClassName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final InstalledPackageInfo[] _result = new InstalledPackageInfo[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpClassName;
                _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpLastUpdatedMillis;
                _tmpLastUpdatedMillis = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUser);
                final long _tmpInstallTimeMillis;
                _tmpInstallTimeMillis = _cursor.getLong(_cursorIndexOfInstallDate);
                final InstalledPackageInfo _item;
                // The constructor order differs from the SELECT order: package, class,
                // version_code, flags, user, install_date, last_updated_date. Reading each column
                // by its looked-up index keeps the values matched.
                _item = new InstalledPackageInfo(_tmpPackageName, _tmpClassName, _tmpVersionCode, _tmpFlags, _tmpUserId, _tmpInstallTimeMillis, _tmpLastUpdatedMillis);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the largest id, for example 9 when the ids are 2, 9 and 4. On an empty table MAX
     * still returns one row holding NULL, so moveToFirst succeeds and the isNull branch yields
     * null.
     */
    @Override
    public Integer getMaxId() {
        final String _sql = "SELECT MAX(id) FROM App";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the icon bytes of the row with this id, or null when no row has it; only that column
     * is read.
     */
    @Override
    public byte[] readBlob(final int id) {
        final String _sql = "SELECT icon FROM App WHERE id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final byte[] _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getBlob(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts or replaces every entry in one transaction. An entry clashing with an existing row's
     * key replaces that row, and one whose key value is 0 is written with a NULL id through
     * nullif. If any insert throws, the earlier ones from this call roll back.
     */
    @Override
    public void replaceEntries(final List<AppInfo> entries) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            insertAdapter.insert(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countByName(final String packageName) {
        // EXISTS yields exactly one row holding 1 or 0, so the else branch below is only a
        // fallback. A null packageName matches nothing and gives 0.
        final String _sql = "SELECT EXISTS(SELECT 1 FROM App WHERE package_name = (?) AND flags & 768 = 0)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row, fully mapped, as an array sized by getCount; an empty table gives an
     * empty array.
     */
    @Override
    public AppInfo[] getAllRecords() {
        final String _sql = "SELECT * FROM App";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIcon = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final int _cursorIndexOfAddedToDbDate = ColumnIndexes.getColumnIndex(_cursor, "added_to_db_date");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfStoreCat = ColumnIndexes.getColumnIndex(_cursor, "store_cat");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final AppInfo[] _result = new AppInfo[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpInstallDate;
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                final long _tmpAddedToDbDate;
                _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
                final long _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final int _tmpStoreCat;
                _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                final AppInfo _item;
                _item = new AppInfo(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpVersionCode, _tmpInstallDate, _tmpAddedToDbDate, _tmpLastUpdatedDate, _tmpUsage, _tmpRank, _tmpStoreCat, _tmpCategoriesMask);
                _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
                _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes the row whose id equals the entity's getCategory() value, inside a transaction. No
     * other field of the entity is compared, and deleting no row is not an error.
     */
    @Override
    public void deleteEntry(final AppInfo entry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAppInfo.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the id of one row with this package and user, whatever its class. LIMIT 1 without
     * ORDER BY leaves unspecified which row SQLite returns when several match. The result is null
     * on no match or a null packageName.
     */
    @Override
    public Integer findIdByKey(final String packageName, final long user) {
        final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
      }

    /**
     * Maps the first row matching package, class and user into an AppInfo, or returns null; any
     * further matches are ignored.
     */
    @Override
    public AppInfo findByKeys(final String packageName, final String className, final long user) {
        final String _sql = "SELECT * FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (className == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, className);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIcon = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final int _cursorIndexOfAddedToDbDate = ColumnIndexes.getColumnIndex(_cursor, "added_to_db_date");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfStoreCat = ColumnIndexes.getColumnIndex(_cursor, "store_cat");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final AppInfo _result;
            // moveToFirst returns false on an empty cursor, which takes the null path; the column
            // lookups above still run but cost nothing per row.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpInstallDate;
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                final long _tmpAddedToDbDate;
                _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
                final long _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final int _tmpStoreCat;
                _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                _result = new AppInfo(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpVersionCode, _tmpInstallDate, _tmpAddedToDbDate, _tmpLastUpdatedDate, _tmpUsage, _tmpRank, _tmpStoreCat, _tmpCategoriesMask);
                _result.icon = _cursor.getBlob(_cursorIndexOfIcon);
                _result.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the icon bytes for the package, class and user, or null when no row matches; with
     * several matches only the first row's blob is returned.
     */
    @Override
    public byte[] readBytes(final String packageName, final String className, final long user) {
        final String _sql = "SELECT icon FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (className == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, className);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final byte[] _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getBlob(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes every row of App inside a transaction using the shared parameterless statement,
     * which is released in finally even when the delete throws.
     */
    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns 1 when any row has a package in the list and no bit of 768 set in flags, else 0.
     * Example: ["a", "b"] builds "... package_name in (?,?) AND flags & 768 = 0)" with "a" and "b"
     * bound to slots 1 and 2. An empty list builds "in ()", which matches nothing, so the result
     * is 0.
     */
    @Override
    public int countByNames(final List<String> packageNames) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT EXISTS(SELECT 1 FROM App WHERE package_name in (");
        final int _inputSize = packageNames.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND flags & 768 = 0)");
        final String _sql = _stringBuilder.toString();
        // The query has one slot per list element and no others, so the pooled object is acquired
        // with exactly that count.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : packageNames) {
            // A null name is bound as NULL and can never equal a package_name, so it only fills a
            // slot.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns ids of rows installed strictly after minInstallDate, newest first, at most limit of
     * them. Example: install dates 10, 30 and 20 with minInstallDate 15 and limit 1 give the id of
     * the row dated 30. In SQLite a negative LIMIT means no limit, and 0 returns nothing.
     */
    @Override
    public List<Integer> queryIds(final long minInstallDate, final int limit) {
        final String _sql = "SELECT id FROM App WHERE install_date > ? ORDER BY install_date DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minInstallDate);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // An id stored as NULL becomes a null element, so the list can hold nulls even
                // though ids are otherwise ints.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads every row without the icon blob or the version, date and store_cat columns and maps
     * each to an AppSummary, so listing the whole table loads no icon bytes.
     */
    @Override
    public AppSummary[] getAllColumns() {
        final String _sql = "SELECT id, package_name, class_name, user, flags, icon_color, label, normalized_label, usage, rank, categories FROM App";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final AppSummary[] _result = new AppSummary[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final String _tmpSubtitle;
                _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                final AppSummary _item;
                // AppSummary takes label before normalized_label, the same subtitle-then-title
                // order the AppInfo mapping uses.
                _item = new AppSummary(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpSubtitle, _tmpTitle, _tmpUsage, _tmpRank, _tmpCategoriesMask);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Overwrites the row whose id equals the entity's key value, inside a transaction. A missing
     * row is a silent no-op, and a constraint clash throws and rolls back.
     */
    @Override
    public void updateEntry(final AppInfo entry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAppInfo.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns all rows for a package and user, across class names, fully mapped into a list. The
     * list is empty when nothing matches, including when packageName is null.
     */
    @Override
    public List<AppInfo> queryByKey(final String packageName, final long user) {
        final String _sql = "SELECT * FROM App WHERE package_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIcon = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final int _cursorIndexOfAddedToDbDate = ColumnIndexes.getColumnIndex(_cursor, "added_to_db_date");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfStoreCat = ColumnIndexes.getColumnIndex(_cursor, "store_cat");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpInstallDate;
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                final long _tmpAddedToDbDate;
                _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
                final long _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final int _tmpStoreCat;
                _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                final AppInfo _item;
                _item = new AppInfo(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpVersionCode, _tmpInstallDate, _tmpAddedToDbDate, _tmpLastUpdatedDate, _tmpUsage, _tmpRank, _tmpStoreCat, _tmpCategoriesMask);
                _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
                _item.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _item.title = _cursor.getString(_cursorIndexOfTitle);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the fully mapped row for this id, or null when the id is absent; only the first row
     * the cursor returns is mapped.
     */
    @Override
    public AppInfo getById(final int id) {
        final String _sql = "SELECT * FROM App WHERE id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIcon = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfSubtitle = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfTitle = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackage = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClass = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfVersionCode = ColumnIndexes.getColumnIndex(_cursor, "version_code");
            final int _cursorIndexOfInstallDate = ColumnIndexes.getColumnIndex(_cursor, "install_date");
            final int _cursorIndexOfAddedToDbDate = ColumnIndexes.getColumnIndex(_cursor, "added_to_db_date");
            final int _cursorIndexOfLastUpdatedDate = ColumnIndexes.getColumnIndex(_cursor, "last_updated_date");
            final int _cursorIndexOfUsage = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final int _cursorIndexOfStoreCat = ColumnIndexes.getColumnIndex(_cursor, "store_cat");
            final int _cursorIndexOfCategoriesMask = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final AppInfo _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackage;
                _tmpPackage = _cursor.getString(_cursorIndexOfPackage);
                final String _tmpClass;
                _tmpClass = _cursor.getString(_cursorIndexOfClass);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpVersionCode;
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
                final long _tmpInstallDate;
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
                final long _tmpAddedToDbDate;
                _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
                final long _tmpLastUpdatedDate;
                _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
                final int _tmpUsage;
                _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                final int _tmpStoreCat;
                _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
                final long _tmpCategoriesMask;
                _tmpCategoriesMask = _cursor.getLong(_cursorIndexOfCategoriesMask);
                _result = new AppInfo(_tmpId, _tmpPackage, _tmpClass, _tmpUser, _tmpFlags, _tmpIconColor, _tmpVersionCode, _tmpInstallDate, _tmpAddedToDbDate, _tmpLastUpdatedDate, _tmpUsage, _tmpRank, _tmpStoreCat, _tmpCategoriesMask);
                _result.icon = _cursor.getBlob(_cursorIndexOfIcon);
                _result.subtitle = _cursor.getString(_cursorIndexOfSubtitle);
                _result.title = _cursor.getString(_cursorIndexOfTitle);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
