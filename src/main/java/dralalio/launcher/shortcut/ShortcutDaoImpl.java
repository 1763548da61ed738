/*
 * Stores and reads launcher shortcut rows in the Shortcut table through the RoomDatabase passed to
 * the constructor, converting between table rows and ShortcutInfo2 or ShortcutSummary objects. The
 * constructor prepares three entity adapters and three shared statements. The adapters are a
 * replacing insert, an aborting insert and an update keyed on id. Each write method runs its
 * adapter or statement between beginTransaction and endTransaction, and marks success only after
 * the write, so an exception leaves nothing half-written. Each read method binds its arguments
 * into a pooled RoomSQLiteQuery, reads the cursor by column indexes resolved once by name, and
 * closes the cursor and releases the query in finally. Most filters rest on the type column (0 or
 * 1) and on bits 2 and 16 of the flags column.
 */
package dralalio.launcher.shortcut;

import app.purchase.ColumnIndexes;
import app.purchase.DbUtil;
import common.PlaceholderUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.purchase.MostUsedApps;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ShortcutDaoImpl implements ShortcutDao {
    /**
     * Database that every adapter and shared statement is built against; it also provides the
     * transactions and cursors each method uses, so one instance of this class always talks to one
     * database.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter using INSERT OR REPLACE: a row whose unique key collides with an existing row
     * replaces it instead of failing. Only insert uses it.
     */
    private final EntityInsertionAdapter<ShortcutInfo2> __insertionAdapterOfShortcutInfo;

    /**
     * Insert adapter using INSERT OR ABORT: a key collision throws and the statement's change is
     * undone. Used by insertOrAbort for one entity and by insertAllOrAbort for a list.
     */
    private final EntityInsertionAdapter<ShortcutInfo2> __insertionAdapterOfShortcutInfo_1;

    /**
     * Update adapter that rewrites all 23 columns of the row whose id matches the entity; update
     * and updateAll both go through it.
     */
    private final EntityDeletionOrUpdateAdapter<ShortcutInfo2> __updateAdapterOfShortcutInfo;

    /**
     * Compiled once and reused by updateUsage; each use acquires it, binds two values, executes
     * and releases it.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

    /**
     * Shared statement behind deleteAll; it takes no arguments, so the same compiled form serves
     * every call unchanged.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Shared statement behind deleteById, with one placeholder for the id that deleteById binds
     * before each run.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Only builds adapters and statements here; the SQL each createQuery returns is compiled
     * later, when a method first acquires the statement, so constructing this object performs no
     * database work.
     */
    public ShortcutDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Adapter for plain insert. Its bind method and the column list in createQuery must stay
        // in the same order, because placeholders are filled purely by position.
        this.__insertionAdapterOfShortcutInfo = new EntityInsertionAdapter<ShortcutInfo2>(__db) {
            @Override
            public String createQuery() {
                // Twenty-three columns and twenty-three placeholders. The third placeholder, for
                // id, is wrapped in nullif(?, 0): a bound 0 is stored as NULL and any other value
                // as itself, so 42 stays 42 while 0 becomes NULL.
                return "INSERT OR REPLACE INTO `Shortcut` (`icon`,`icon_color`,`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 23 from the entity. Object values that are null are bound as
            // NULL through bindNull, while primitive values go straight through bindLong.
            @Override
            public void bind(SupportSQLiteStatement stmt, ShortcutInfo2 value) {
                // Position 1 is the icon column. A null byte array is bound as NULL because
                // bindBlob is only ever given a non-null value.
                if (value.getIconBytes() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.getIconBytes());
                }
                // Position 2 is the icon_color column, filled from getStateCode; the read methods
                // restore it through setStateCode.
                stmt.bindLong(2, value.getStateCode());
                // Position 3 is the id slot that passes through nullif in the SQL, so an entity
                // whose getShortcutId is 0 is inserted with a NULL id.
                stmt.bindLong(3, value.getShortcutId());
                // Positions 4 and 5 are package_name and class_name. The read queries that filter
                // on class_name also accept NULL there, so leaving the activity name null keeps
                // the row visible to both activity lookups.
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getActivityName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getActivityName());
                }
                // The remaining int and long getters have no null branch; they always bind a
                // number, which means a default value of 0 is stored as 0 and never as NULL.
                stmt.bindLong(6, value.getCreatedTime());
                if (value.getLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLabel());
                }
                if (value.getLongLabel() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLongLabel());
                }
                if (value.getIconResource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getIconResource());
                }
                if (value.getIntentUri() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIntentUri());
                }
                if (value.getIntentData() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIntentData());
                }
                if (value.getCategories() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getCategories());
                }
                // Position 13 is the flags column. The read filters test bits 2 and 16 of this
                // value, so whatever lands here decides whether the row counts as flagged or
                // visible and how it sorts.
                stmt.bindLong(13, value.getRank());
                // Position 14 is the original_icon blob column; like position 1 it is bound as
                // NULL when the getter returns null.
                if (value.getExtras() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindBlob(14, value.getExtras());
                }
                stmt.bindLong(15, value.getIconResId());
                stmt.bindLong(16, value.getLastUsed());
                stmt.bindLong(17, value.getPriority());
                stmt.bindLong(18, value.getEnabledFlags());
                stmt.bindLong(19, value.getSortOrder());
                stmt.bindLong(20, value.getVisibility());
                if (value.getExtraLabel() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getExtraLabel());
                }
                if (value.getDisabledMessage() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getDisabledMessage());
                }
                // Position 23, the rank column, is the last placeholder; the INSERT has no WHERE
                // clause, so nothing further is bound.
                stmt.bindLong(23, value.getPosition());
            }
        };
        // Second insert adapter. Its binding is line-for-line the same as the replacing adapter,
        // so a change to one bind method must be repeated in the other or the two kinds of insert
        // will write different columns.
        this.__insertionAdapterOfShortcutInfo_1 = new EntityInsertionAdapter<ShortcutInfo2>(__db) {
            @Override
            public String createQuery() {
                // Same columns, same nullif wrapper on id; only OR ABORT differs. A collision
                // raises a constraint exception out of insert, which the callers let propagate
                // after their transaction rolls back.
                return "INSERT OR ABORT INTO `Shortcut` (`icon`,`icon_color`,`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the same 23 positions in the same order as the replacing adapter, with NULL
            // for each null object value.
            @Override
            public void bind(SupportSQLiteStatement stmt, ShortcutInfo2 value) {
                // Position 1, icon, again takes NULL when there are no icon bytes.
                if (value.getIconBytes() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.getIconBytes());
                }
                stmt.bindLong(2, value.getStateCode());
                // Position 3 is still wrapped by nullif, so 0 here also yields a NULL id on an
                // aborting insert.
                stmt.bindLong(3, value.getShortcutId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getActivityName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getActivityName());
                }
                stmt.bindLong(6, value.getCreatedTime());
                if (value.getLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLabel());
                }
                if (value.getLongLabel() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLongLabel());
                }
                if (value.getIconResource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getIconResource());
                }
                if (value.getIntentUri() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIntentUri());
                }
                if (value.getIntentData() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIntentData());
                }
                if (value.getCategories() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getCategories());
                }
                // Position 13 feeds flags, which the read filters test for bits 2 and 16.
                stmt.bindLong(13, value.getRank());
                if (value.getExtras() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindBlob(14, value.getExtras());
                }
                stmt.bindLong(15, value.getIconResId());
                stmt.bindLong(16, value.getLastUsed());
                stmt.bindLong(17, value.getPriority());
                stmt.bindLong(18, value.getEnabledFlags());
                stmt.bindLong(19, value.getSortOrder());
                stmt.bindLong(20, value.getVisibility());
                if (value.getExtraLabel() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getExtraLabel());
                }
                if (value.getDisabledMessage() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getDisabledMessage());
                }
                // Last of 23 positions; the aborting insert, like the replacing one, has no WHERE
                // clause to bind.
                stmt.bindLong(23, value.getPosition());
            }
        };
        // Update adapter. Its SQL sets every column, so an update always overwrites all stored
        // values with the entity's current ones, including columns the caller did not mean to
        // change.
        this.__updateAdapterOfShortcutInfo = new EntityDeletionOrUpdateAdapter<ShortcutInfo2>(__db) {
            @Override
            public String createQuery() {
                // Twenty-three SET placeholders followed by a 24th in WHERE id = ?. Unlike the
                // inserts there is no nullif, so the id placeholder is written back as the plain
                // bound number.
                return "UPDATE OR ABORT `Shortcut` SET `icon` = ?,`icon_color` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`shortcut_id` = ?,`launch_intents` = ?,`categories` = ?,`label` = ?,`original_label` = ?,`normalized_label` = ?,`flags` = ?,`original_icon` = ?,`original_icon_color` = ?,`time_stamp` = ?,`type` = ?,`fallback_app_id` = ?,`app_id` = ?,`usage` = ?,`icon_res` = ?,`long_label` = ?,`rank` = ? WHERE `id` = ?";
            }

            // Binds positions 1 to 23 exactly as the insert adapters do, then adds position 24 for
            // the WHERE clause.
            @Override
            public void bind(SupportSQLiteStatement stmt, ShortcutInfo2 value) {
                // Position 1, icon: a null array clears the stored icon to NULL instead of leaving
                // it as it was.
                if (value.getIconBytes() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindBlob(1, value.getIconBytes());
                }
                stmt.bindLong(2, value.getStateCode());
                // Position 3 writes id from getShortcutId, the same value position 24 matches on,
                // so the SET never moves a row to a different id.
                stmt.bindLong(3, value.getShortcutId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getActivityName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getActivityName());
                }
                stmt.bindLong(6, value.getCreatedTime());
                if (value.getLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLabel());
                }
                if (value.getLongLabel() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLongLabel());
                }
                if (value.getIconResource() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getIconResource());
                }
                if (value.getIntentUri() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getIntentUri());
                }
                if (value.getIntentData() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getIntentData());
                }
                if (value.getCategories() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getCategories());
                }
                stmt.bindLong(13, value.getRank());
                // Position 14, original_icon, follows the same rule as position 1: a null getter
                // result overwrites the stored blob with NULL.
                if (value.getExtras() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindBlob(14, value.getExtras());
                }
                stmt.bindLong(15, value.getIconResId());
                stmt.bindLong(16, value.getLastUsed());
                stmt.bindLong(17, value.getPriority());
                stmt.bindLong(18, value.getEnabledFlags());
                stmt.bindLong(19, value.getSortOrder());
                stmt.bindLong(20, value.getVisibility());
                if (value.getExtraLabel() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getExtraLabel());
                }
                if (value.getDisabledMessage() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getDisabledMessage());
                }
                stmt.bindLong(23, value.getPosition());
                // Position 24 selects the row. With getShortcutId 7 only the row whose id is 7 is
                // changed; if no such row exists the UPDATE affects nothing and raises no error.
                stmt.bindLong(24, value.getShortcutId());
            }
        };
        // Shared statement for updateUsage; acquire and release around each call let it be
        // compiled once and reused.
        this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new usage value and placeholder 2 the row id, which is the
                // order updateUsage binds them in.
                final String _query = "UPDATE Shortcut SET usage = (?) WHERE id = (?)";
                return _query;
            }
        };
        // Built but not stored; no method here runs it.
        new SharedSQLiteStatement(__db) {
            // Prepared by the constructor with an update of normalized_label by id.
            @Override
            public String createQuery() {
                final String _query = "UPDATE Shortcut SET normalized_label = ? WHERE id = ?";
                return _query;
            }
        };
        // Shared statement for deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause: each run empties the whole Shortcut table, rows of every type
                // included.
                final String _query = "DELETE FROM Shortcut";
                return _query;
            }
        };
        // Shared statement for deleteById.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One placeholder for the id; deleting an id that is not present removes nothing
                // and is not an error.
                final String _query = "DELETE FROM Shortcut WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts one entity through the replacing adapter within its own transaction. An existing row
     * with the same key is replaced rather than causing a failure.
     */
    @Override
    public void insert(final ShortcutInfo2 shortcut) {
        // Throws rather than let this blocking call run while a suspending transaction context is
        // active on the caller, where its write would otherwise happen outside that transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If this insert throws, control jumps to finally without reaching
            // setTransactionSuccessful, and endTransaction then rolls the insert back.
            __insertionAdapterOfShortcutInfo.insert(shortcut);
            __db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed, whether the insert succeeded or
            // threw.
            __db.endTransaction();
        }
    }

    /**
     * Inserts one entity through the aborting adapter. A key collision throws out of this method,
     * the transaction rolls back, and the row already in the table stays as it was.
     */
    @Override
    public void insertOrAbort(final ShortcutInfo2 shortcut) {
        // Same suspending-transaction guard as every other blocking method except updateMostUsed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Success is marked only on the line after this one, so a constraint failure here
            // leaves the transaction unmarked and it is rolled back.
            __insertionAdapterOfShortcutInfo_1.insert(shortcut);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates one row located by the entity's getShortcutId. If no row has that id, the call
     * changes nothing and returns normally.
     */
    @Override
    public void update(final ShortcutInfo2 shortcut) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE once for this entity; the count of changed rows it returns is
            // not used, so the caller cannot tell whether a row matched.
            __updateAdapterOfShortcutInfo.handle(shortcut);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates every entity in the list inside a single transaction. If any one update throws, none
     * of the list's changes survive; an empty list makes no change.
     */
    @Override
    public void updateAll(final List<ShortcutInfo2> shortcuts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each entity is bound and run in list order; a list holding the same id twice leaves
            // that row with the values of the later entry.
            __updateAdapterOfShortcutInfo.handleMultiple(shortcuts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets the usage column of one row. Arguments are bound before the transaction begins, and the
     * shared statement is released in finally whether or not the update succeeds.
     */
    @Override
    public void updateUsage(final int id, final int usage) {
        __db.assertNotSuspendingTransaction();
        // acquire hands back the shared compiled statement when it is free, otherwise a new one;
        // the release in finally is what makes it free again for the next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
        int _argIndex = 1;
        // Usage goes to placeholder 1 and id to placeholder 2, matching the SET-then-WHERE order
        // of the SQL; swapping them would write the id into usage of whichever row has id equal to
        // the usage.
        _stmt.bindLong(_argIndex, usage);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // An id that matches no row updates nothing; the transaction still commits an empty
            // change.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction inside finally, so an exception from
            // executeUpdateDelete cannot leave the shared statement held.
            __preparedStmtOfUpdateUsage.release(_stmt);
        }
    }

    /**
     * Removes every row in one statement within a transaction; on failure the table is left as it
     * was.
     */
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Runs the argument-free DELETE; executeUpdateDelete returns the row count, which is
            // discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returns the shared statement after the transaction ends, even if the delete threw.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Deletes the row with the given id, if there is one, inside its own transaction.
     */
    @Override
    public void deleteById(final int rowId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction opens, so a binding failure never leaves an open
        // transaction behind.
        _stmt.bindLong(_argIndex, rowId);
        __db.beginTransaction();
        try {
            // Zero rows affected is not an error, so deleting a missing id completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    /**
     * Inserts a list through the aborting adapter in one transaction. With three entities where
     * the second collides, the exception rolls back the first insert too and nothing is stored.
     */
    @Override
    public void insertAllOrAbort(final List<ShortcutInfo2> shortcuts) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The list overload of insert binds and runs the aborting statement once per entity,
            // in list order; an empty list inserts nothing and commits.
            __insertionAdapterOfShortcutInfo_1.insert(shortcuts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Delegates the actual work to the interface's default implementation, passing this DAO so it
     * can call the other methods here.
     */
    @Override
    public void updateMostUsed(final List<MostUsedApps.AppUsage> entries) {
        // Writes the default implementation makes through this DAO open their own transactions
        // nested inside this one; only this outer endTransaction commits them, so all of them
        // commit or roll back together.
        __db.beginTransaction();
        try {
            // Runs the interface's default implementation inside one transaction.
            ShortcutDao.DefaultImpls.updateMostUsed(this, entries);
            // Reached only if the default implementation returned without throwing; otherwise
            // endTransaction undoes everything it wrote.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes all rows whose id is in the list, in one statement. The SQL is built per call
     * because its IN list length depends on ids.size().
     */
    @Override
    public void deleteByIds(final List<Integer> ids) {
        __db.assertNotSuspendingTransaction();
        // Starts the SQL text in a builder from PlaceholderUtil; the rest of the statement is
        // appended to it piece by piece.
        StringBuilder _stringBuilder = PlaceholderUtil.acquire();
        _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
        // The loop below binds ids.size() values at positions 1 to n, so this call must leave
        // exactly n placeholders between the parentheses.
        PlaceholderUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        // The finished SQL differs with the list length, so it cannot be held in a shared
        // statement like the single-id delete.
        final String _sql = _stringBuilder.toString();
        // compileStatement gives a statement used only by this call; unlike the shared statements
        // it is never acquired or released.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null element binds NULL, which matches nothing because id = NULL is never true in
            // SQL. For [3, null] only row 3 is deleted.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item.intValue());
            }
            // Advances the 1-based parameter position in step with the list, so element k of the
            // list fills placeholder k + 1.
            _argIndex ++;
        }
        __db.beginTransaction();
        try {
            // All listed rows are removed by this single statement, so either every match is
            // deleted or, on failure, none is.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same as deleteByIds for a primitive int array, so no element can be null. A repeated id just
     * appears twice in the IN list and its row is deleted once.
     */
    @Override
    public void deleteByIdArray(final int[] ids) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = PlaceholderUtil.acquire();
        _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
        // Placeholder count follows ids.length, matching the number of values the loop binds.
        PlaceholderUtil.appendPlaceholders(_stringBuilder, ids.length);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds each element in array order starting at position 1.
        for (int _item : ids) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.beginTransaction();
        try {
            // Deletes every listed row that exists; ids with no row are ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads six columns of every type 0 row into ShortcutSummary objects, avoiding the icon blobs
     * that the full-row queries load.
     */
    @Override
    public List<ShortcutSummary> getSummaries() {
        // type = 0 restricts the result to one kind of row; getActivityShortcuts reads the other
        // kind, type 1.
        final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0";
        // The 0 is the number of placeholders; the query object comes from a pool and goes back to
        // it through release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Cursor over the result; everything after this point runs inside try so the cursor is
        // always closed.
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // Column positions are found by name once, before the loop, and then reused for each
            // row.
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfTimeStamp = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            // Capacity is taken from the row count so the list does not grow while filling.
            final List<ShortcutSummary> _result = new ArrayList<ShortcutSummary>(_cursor.getCount());
            // The SQL has no ORDER BY, so the rows and therefore the list come back in no
            // guaranteed order.
            while (_cursor.moveToNext()) {
                final ShortcutSummary _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                // Constructor order is id, shortcut_id, time_stamp, package_name, user, flags. Two
                // arguments of the same type in swapped order would still compile but put values
                // in the wrong fields.
                _item = new ShortcutSummary(_tmpId,_tmpShortcutId,_tmpTimeStamp,_tmpPackageName,_tmpUserSerial,_tmpFlags);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor closed first, then the pooled query released, on both the normal and the
            // exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the id of a row matching both package name and time stamp, of either type, or null
     * when none matches.
     */
    @Override
    public Integer getIdByPackageAndTimeStamp(final String pkg, final long timeStamp) {
        // No LIMIT and no ORDER BY: if several rows match, which one moveToFirst reaches is not
        // fixed, so callers should not depend on a particular one.
        final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND time_stamp = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null package name binds NULL, and package_name = NULL is never true, so the method
        // then always returns null.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, timeStamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            // moveToFirst is false on an empty result, which is how the no-match case turns into a
            // null return.
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // The id is boxed as Integer so a NULL id column can be returned as null rather
                // than a number.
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
     * Finds a type 0 row by package, shortcut id and user and returns its id, or null when there
     * is no such row.
     */
    @Override
    public Integer getIdByPackageShortcutIdAndUser(final String pkg,
                                                   final String shortcutId, final long userSerial) {
        final String _sql = "SELECT id FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // Either string argument being null binds NULL, which can never equal a stored value, so
        // the lookup then finds nothing.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        if (shortcutId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, shortcutId);
        }
        _argIndex = 3;
        // The user value is a long and always binds as a number.
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            // Only the first matching row is read; the query has no LIMIT, so any further matches
            // are ignored.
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
     * Returns the id of a row with this time stamp, of either type, or null. LIMIT 1 keeps a
     * single row, which one is not fixed when several share the time stamp.
     */
    @Override
    public Integer getIdByTimeStamp(final long timeStamp) {
        final String _sql = "SELECT id FROM Shortcut WHERE time_stamp = (?) LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The only argument is the time stamp, bound as a long.
        _statement.bindLong(_argIndex, timeStamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            // No row gives null; a row whose id column is NULL also gives null, so the two cases
            // look the same to the caller.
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
     * Returns the ids of all rows, of both types, for a package and user as an int array, which is
     * empty when nothing matches.
     */
    @Override
    public int[] getIdsByPackageAndUser(final String pkg, final long userSerial) {
        final String _sql = "SELECT id FROM Shortcut WHERE package_name = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null package name matches no row, so the result is then an empty array.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // Array length is the row count, and the loop fills slots 0 to n-1 in cursor order, so
            // the array has no unused slots.
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final int _item;
                // Reads the id as a primitive int with no NULL check, unlike getIdsByType, which
                // keeps NULL ids as null.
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
     * Returns every full row whose flags value has bit 2 set, in ascending id order, with no type
     * filter.
     */
    @Override
    public List<ShortcutInfo2> getFlaggedShortcuts() {
        // The bare flags & 2 in WHERE counts as true whenever it is nonzero: flags 3 gives 2 and
        // is included, flags 5 gives 0 and is left out.
        final String _sql = "SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            // All 23 column positions are resolved by name up front; each full-row read below
            // repeats this block, so a renamed column must be changed in each of them.
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // Sized from the row count so filling the list needs no regrowth.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            // Rows arrive in ascending id order because of the ORDER BY, so the list keeps that
            // order.
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                // original_icon is read as a blob, the same column the insert adapters fill from
                // position 14.
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                // The constructor takes 21 values in a fixed order; icon and icon_color are not
                // among them, so they are applied through setters immediately after.
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                // icon and icon_color are set after construction; any later change that drops
                // these two lines leaves both fields at whatever the constructor sets.
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads every row of both types with no filter or order, each with its blob columns, so the
     * memory used grows with the size of the table.
     */
    @Override
    public List<ShortcutInfo2> getAll() {
        // SELECT * returns all columns, which is why the 23 indexes below are looked up by name
        // rather than assumed by position.
        final String _sql = "SELECT * FROM Shortcut";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // Capacity matches the row count; for an empty table the list is simply empty.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                // Same 21-argument construction as the other full-row reads; the argument order
                // has to match the constructor exactly.
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                // The two columns outside the constructor are copied in here, as in every full-row
                // read.
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row with the given id, or null when none exists.
     */
    @Override
    public ShortcutInfo2 getById(final int rowId) {
        final String _sql = "SELECT * FROM Shortcut WHERE id = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is the only argument, bound as a long at position 1.
        _statement.bindLong(_argIndex, rowId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final ShortcutInfo2 _result;
            // Only the first row is read; with no matching row moveToFirst is false and the method
            // returns null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                _result = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                // icon bytes and icon_color are applied after construction, as in the list
                // queries.
                _result.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _result.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
            } else {
                // No row means a null result; the caller has to check before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns rows of both types for a package and user whose class_name equals the activity or is
     * NULL. Rows with flags bit 16 come first, then higher rank: flags 16 rank 1 precedes flags 0
     * rank 9.
     */
    @Override
    public List<ShortcutInfo2> getShortcutsForActivity(final String pkg, final String activity,
                                                       final long userSerial) {
        // With a null activity, class_name = NULL is never true, so only rows whose class_name is
        // NULL are returned.
        final String _sql = "SELECT * FROM Shortcut WHERE package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null package name matches nothing, giving an empty list whatever the other arguments
        // are.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        if (activity == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activity);
        }
        _argIndex = 3;
        // The user value is bound as a long at position 3, the last placeholder.
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // Filled in the query's order: bit-16 rows first, then rank from high to low.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                // Each row becomes a ShortcutInfo2 through the same 21-argument constructor; the
                // order of the arguments must match it.
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Full-row counterpart of getIdByPackageShortcutIdAndUser: same type 0 filter on package,
     * shortcut id and user, but it returns the whole first matching row or null.
     */
    @Override
    public ShortcutInfo2 getShortcutByKey(final String pkg, final String shortcutId,
                                          final long userSerial) {
        // No LIMIT; if more than one row matches, only the one moveToFirst reaches is returned.
        final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null package or shortcut id binds NULL and makes the lookup return null.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        if (shortcutId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, shortcutId);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            final ShortcutInfo2 _result;
            // An empty result leaves moveToFirst false and the result null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                _result = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                _result.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _result.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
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
     * Like getSummaries but limited to type 0 rows of one package and user; a null package name
     * gives an empty list.
     */
    @Override
    public List<ShortcutSummary> getSummariesForPackageAndUser(final String pkg,
                                                               final long userSerial) {
        // The brackets around the three conditions group them; all three must hold for a row to
        // appear.
        final String _sql = "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (?) AND user = (?) AND type = 0)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        // The user value is bound at position 2 after the package name at position 1.
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfTimeStamp = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            // Capacity comes from the row count, and the list is returned in the cursor's
            // unspecified order.
            final List<ShortcutSummary> _result = new ArrayList<ShortcutSummary>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutSummary _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                // Built with the same six-argument order as in getSummaries, so both summary
                // queries fill their objects the same way.
                _item = new ShortcutSummary(_tmpId,_tmpShortcutId,_tmpTimeStamp,_tmpPackageName,_tmpUserSerial,_tmpFlags);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns type 0 rows whose flags have bit 2 clear, which is the opposite of the bit
     * getFlaggedShortcuts selects, ordered with bit 16 first and then by rank from high to low.
     */
    @Override
    public List<ShortcutInfo2> getVisibleShortcuts() {
        // In SQLite & binds tighter than =, so flags & 2 = 0 reads as (flags & 2) = 0: flags 16
        // passes, flags 18 does not.
        final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // The list follows the query order, so a caller that shows it in order shows bit-16
            // rows first.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                // Rows are turned into objects the same way as in the other full-row queries.
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns visible type 0 rows belonging to any user other than the given one, in the same
     * bit-16-then-rank order as getVisibleShortcuts.
     */
    @Override
    public List<ShortcutInfo2> getShortcutsNotForUser(final long userSerial) {
        // A row whose user is NULL is also left out, since user != ? is not true when user is
        // NULL.
        final String _sql = "SELECT * FROM Shortcut WHERE type == 0 AND user != (?) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The user value to exclude is the only argument, bound at position 1.
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // An empty result, for example when every row belongs to the given user, gives an
            // empty list.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                // Same 21-argument construction followed by the two setter calls.
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same package, class_name and user filter and the same order as getShortcutsForActivity, but
     * only type 1 rows are returned.
     */
    @Override
    public List<ShortcutInfo2> getActivityShortcuts(final String pkg, final String activity,
                                                    final long userSerial) {
        // type == 1 is the only difference from the query in getShortcutsForActivity; a row with
        // class_name NULL still matches any activity.
        final String _sql = "SELECT * FROM Shortcut WHERE type == 1 AND package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null package name matches nothing and gives an empty list.
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        _argIndex = 2;
        // A null activity leaves only rows whose class_name is NULL, as in
        // getShortcutsForActivity.
        if (activity == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activity);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, userSerial);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIconBytes = ColumnIndexes.getColumnIndex(_cursor, "icon");
            final int _cursorIndexOfStateCode = ColumnIndexes.getColumnIndex(_cursor, "icon_color");
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfActivityName = ColumnIndexes.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUserSerial = ColumnIndexes.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfShortcutId = ColumnIndexes.getColumnIndex(_cursor, "shortcut_id");
            final int _cursorIndexOfLaunchIntentUri = ColumnIndexes.getColumnIndex(_cursor, "launch_intents");
            final int _cursorIndexOfCategories = ColumnIndexes.getColumnIndex(_cursor, "categories");
            final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfOriginalLabel = ColumnIndexes.getColumnIndex(_cursor, "original_label");
            final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
            final int _cursorIndexOfIconRes = ColumnIndexes.getColumnIndex(_cursor, "original_icon");
            final int _cursorIndexOfIconColor = ColumnIndexes.getColumnIndex(_cursor, "original_icon_color");
            final int _cursorIndexOfCreatedTime = ColumnIndexes.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndex(_cursor, "type");
            final int _cursorIndexOfAppLaunchKey = ColumnIndexes.getColumnIndex(_cursor, "fallback_app_id");
            final int _cursorIndexOfAppLaunchTag = ColumnIndexes.getColumnIndex(_cursor, "app_id");
            final int _cursorIndexOfLastUsed = ColumnIndexes.getColumnIndex(_cursor, "usage");
            final int _cursorIndexOfIconResId = ColumnIndexes.getColumnIndex(_cursor, "icon_res");
            final int _cursorIndexOfLongLabel = ColumnIndexes.getColumnIndex(_cursor, "long_label");
            final int _cursorIndexOfRank = ColumnIndexes.getColumnIndex(_cursor, "rank");
            // Filled in the query's order of flags bit 16 first, then descending rank.
            final List<ShortcutInfo2> _result = new ArrayList<ShortcutInfo2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ShortcutInfo2 _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpActivityName;
                _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                final long _tmpUserSerial;
                _tmpUserSerial = _cursor.getLong(_cursorIndexOfUserSerial);
                final String _tmpShortcutId;
                _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
                final String _tmpLaunchIntentUri;
                _tmpLaunchIntentUri = _cursor.getString(_cursorIndexOfLaunchIntentUri);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpOriginalLabel;
                _tmpOriginalLabel = _cursor.getString(_cursorIndexOfOriginalLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final byte[] _tmpIconRes;
                _tmpIconRes = _cursor.getBlob(_cursorIndexOfIconRes);
                final int _tmpIconColor;
                _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpAppLaunchKey;
                _tmpAppLaunchKey = _cursor.getInt(_cursorIndexOfAppLaunchKey);
                final int _tmpAppLaunchTag;
                _tmpAppLaunchTag = _cursor.getInt(_cursorIndexOfAppLaunchTag);
                final int _tmpLastUsed;
                _tmpLastUsed = _cursor.getInt(_cursorIndexOfLastUsed);
                final String _tmpIconResId;
                _tmpIconResId = _cursor.getString(_cursorIndexOfIconResId);
                final String _tmpLongLabel;
                _tmpLongLabel = _cursor.getString(_cursorIndexOfLongLabel);
                final int _tmpRank;
                _tmpRank = _cursor.getInt(_cursorIndexOfRank);
                _item = new ShortcutInfo2(_tmpId,_tmpPackageName,_tmpActivityName,_tmpUserSerial,_tmpShortcutId,_tmpLaunchIntentUri,_tmpCategories,_tmpLabel,_tmpOriginalLabel,_tmpNormalizedLabel,_tmpFlags,_tmpIconRes,_tmpIconColor,_tmpCreatedTime,_tmpType,_tmpAppLaunchKey,_tmpAppLaunchTag,_tmpLastUsed,_tmpIconResId,_tmpLongLabel,_tmpRank);
                _item.setIconBytes(_cursor.getBlob(_cursorIndexOfIconBytes));
                _item.setStateCode(_cursor.getInt(_cursorIndexOfStateCode));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the ids of all rows of one type, in no fixed order, as a list that may hold null
     * entries.
     */
    @Override
    public List<Integer> getIdsByType(final int type) {
        final String _sql = "SELECT id FROM Shortcut WHERE type = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Any int can be passed, but the queries in this class only ever select type 0 or type 1
        // rows.
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A NULL id becomes a null entry instead of a number, so callers unboxing the
                // entries must allow for null.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                // Every row adds one entry, so the list length always equals the number of rows of
                // that type.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
