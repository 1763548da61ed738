/*
 * Stores and reads purchase history rows in the SQLite table Oc, whose columns are date, flags,
 * item_id and item_type, through Room's RoomDatabase. Each write runs inside its own
 * begin/setTransactionSuccessful/endTransaction block, so nothing commits unless the statement
 * finished without throwing. Each read acquires a RoomSQLiteQuery, binds the date bounds and opens
 * a cursor through DbUtil. It then maps rows to HistoryEntry, with an ItemInfoId or null. It
 * closes the cursor and releases the query in finally. The prepared update and delete statements
 * are shared, so each acquire is paired with a release.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * Implements HistoryDao. The constructor builds every statement once, and the methods then reuse
 * them against the same database.
 */
public final class HistoryDaoImpl
implements HistoryDao {
    /**
     * The database behind every query, statement and transaction in this class.
     */
    private final RoomDatabase __db;
    /**
     * Shared statement behind clearItem, returned to Room with release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearItem;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Insert adapter for single entries. Because its SQL uses OR FAIL, a row that breaks a table
     * constraint raises an error instead of replacing the existing row.
     */
    private final EntityInsertionAdapter<HistoryEntry> __insertionAdapterOfHistoryEntry;

    public HistoryDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfHistoryEntry = new EntityInsertionAdapter<HistoryEntry>(database){

            @Override
            public String createQuery() {
                // The placeholder order date, flags, item_id, item_type must match the bind
                // indices 1 to 4 used below.
                return "INSERT OR FAIL INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryEntry entity) {
                stmt.bindLong(1, entity.getDate());
                stmt.bindLong(2, entity.getFlags());
                ItemInfoId itemInfoId = entity.getItemInfoId();
                // A missing ItemInfoId binds NULL to both item columns, which the readers below
                // turn back into a null ItemInfoId.
                if (itemInfoId != null) {
                    stmt.bindLong(3, itemInfoId.getItemId());
                    stmt.bindLong(4, itemInfoId.getItemType());
                } else {
                    stmt.bindNull(3);
                    stmt.bindNull(4);
                }
            }
        };
        // Built but not kept; no method here uses the REPLACE adapter.
        new EntityInsertionAdapter<HistoryEntry>(database){

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryEntry entity) {
                stmt.bindLong(1, entity.getDate());
                stmt.bindLong(2, entity.getFlags());
                ItemInfoId itemInfoId = entity.getItemInfoId();
                if (itemInfoId != null) {
                    stmt.bindLong(3, itemInfoId.getItemId());
                    stmt.bindLong(4, itemInfoId.getItemType());
                } else {
                    stmt.bindNull(3);
                    stmt.bindNull(4);
                }
            }
        };
        this.__preparedStmtOfClearItem = new SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                // Rows are kept and only their item_id is set to 0, with item_type left unchanged.
                // Their dates therefore still count in countBetween, and in getTopItems they fall
                // into the item_id 0 group.
                String string = "UPDATE Oc SET item_id = 0 WHERE item_id = (?) AND item_type = (?)";
                return string;
            }
        };
        // Built but not kept; no method here deletes by date.
        new SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                String string = "DELETE FROM Oc WHERE date < (?)";
                return string;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                // Has no WHERE clause, so it empties the whole table.
                String string = "DELETE FROM Oc ";
                return string;
            }
        };
    }

    @Override
    public CountedEntry[] getTopItems(long firsttime, long lasttime) {
        // Counts rows per item_id whose date lies inside the inclusive range and keeps the 20 most
        // frequent. Example: item_ids 5, 5 and 7 in range give (5, 2) then (7, 1). count(item_id)
        // skips NULLs, so a group of NULL item_ids reports 0. Rows are grouped by item_id alone,
        // so rows with different item_types merge. The other selected columns come from one row of
        // the group, and SQLite does not say which.
        String sql = "SELECT *, count(item_id) AS count FROM Oc WHERE date BETWEEN (?) AND (?) GROUP BY item_id ORDER BY count DESC LIMIT 20";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, firsttime);
        query.bindLong(2, lasttime);
        // Room check made before any blocking query on this thread.
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        Cursor cursor = DbUtil.query(database, query, false, null);
        try {
            int dateIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "date");
            int flagsIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "flags");
            int itemIdIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_id");
            int itemTypeIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_type");
            int countIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "count");
            // Sized from the cursor's row count, at most 20 here, and filled in cursor order,
            // which is descending count.
            CountedEntry[] result = new CountedEntry[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                int count = cursor.getInt(countIndex);
                HistoryEntry entry = null;
                // The entry stays null only when all four columns are NULL. Each CountedEntry
                // still carries its count, so the array has no null slots.
                if (!cursor.isNull(dateIndex) || !cursor.isNull(flagsIndex) || !cursor.isNull(itemIdIndex) || !cursor.isNull(itemTypeIndex)) {
                    long date = cursor.getLong(dateIndex);
                    long flags = cursor.getLong(flagsIndex);
                    ItemInfoId itemInfoId = null;
                    // An ItemInfoId is built when either item column is non-NULL. This is the same
                    // test as the isNull && isNull check in the single-row readers, written the
                    // other way round.
                    if (!cursor.isNull(itemIdIndex) || !cursor.isNull(itemTypeIndex)) {
                        int itemId = cursor.getInt(itemIdIndex);
                        int itemType = cursor.getInt(itemTypeIndex);
                        itemInfoId = new ItemInfoId(itemId, itemType);
                    }
                    entry = new HistoryEntry(date, itemInfoId, flags);
                }
                result[index] = new CountedEntry(entry, count);
                ++index;
            }
            return result;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertAll(List<ItemInfoId> infoIds) {
        // Runs the interface's default insertAll inside one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the list.
        this.__db.beginTransaction();
        try {
            // Delegates to the interface's default implementation.
            HistoryDao.DefaultImpls.insertAll(this, infoIds);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void clearItem(int itemId, int itemType) {
        this.__db.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction starts. The finally block ends the
        // transaction first and then returns the statement so later calls can acquire it again.
        SupportSQLiteStatement stmt = this.__preparedStmtOfClearItem.acquire();
        stmt.bindLong(1, itemId);
        stmt.bindLong(2, itemType);
        this.__db.beginTransaction();
        try {
            // Changes every row that matches both item_id and item_type. Nothing happens if none
            // match.
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearItem.release(stmt);
        }
    }

    @Override
    public int countBetween(long firsttime, long lasttime) {
        String sql = "SELECT count(*) FROM Oc WHERE date BETWEEN (?) AND (?)";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, firsttime);
        query.bindLong(2, lasttime);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        Cursor cursor = DbUtil.query(database, query, false, null);
        try {
            // count(*) yields one row even for an empty range, so the 0 fallback is only a guard
            // for a cursor without rows.
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            return count;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(HistoryEntry info) {
        // Same pattern as the other writes: assert, begin, run, mark successful, and always end
        // the transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Goes through the OR FAIL adapter, so a constraint conflict propagates and the
            // transaction ends without committing.
            this.__insertionAdapterOfHistoryEntry.insert(info);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // No arguments to bind. The statement is released in finally even when the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public long getOldestDate() {
        // Takes no parameters, which is why the query is acquired with 0 arguments.
        String sql = "SELECT min(date) FROM Oc";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DbUtil.query(this.__db, query, false, null);
        try {
            // Falls back to 0 when the cursor has no first row.
            long oldestDate = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            return oldestDate;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public HistoryEntry getFirstBetween(long firsttime, long lasttime) {
        ItemInfoId itemInfoId;
        // Returns the earliest row in the inclusive range, or null when the range has none. Rows
        // that share the earliest date have no defined order, so any of them may be returned.
        String sql = "SELECT * FROM Oc WHERE date BETWEEN (?) AND (?) ORDER BY date ASC LIMIT 1";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, firsttime);
        query.bindLong(2, lasttime);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        Cursor cursor = DbUtil.query(database, query, false, null);
        try {
            int dateIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "date");
            int flagsIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "flags");
            int itemIdIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_id");
            int itemTypeIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_type");
            HistoryEntry entry = null;
            if (cursor.moveToFirst()) {
                long date = cursor.getLong(dateIndex);
                long flags = cursor.getLong(flagsIndex);
                // Both item columns NULL means no item. If only one is NULL, an ItemInfoId is
                // still built from whatever getInt returns for the NULL column.
                if (cursor.isNull(itemIdIndex) && cursor.isNull(itemTypeIndex)) {
                    itemInfoId = null;
                } else {
                    int itemId = cursor.getInt(itemIdIndex);
                    int itemType = cursor.getInt(itemTypeIndex);
                    itemInfoId = new ItemInfoId(itemId, itemType);
                }
                entry = new HistoryEntry(date, itemInfoId, flags);
            }
            return entry;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public HistoryEntry getLastBetween(long firsttime, long lasttime) {
        ItemInfoId itemInfoId;
        // Mirror of getFirstBetween with DESC order, so it returns the latest row in the range, or
        // null.
        String sql = "SELECT * FROM Oc WHERE date BETWEEN (?) AND (?) ORDER BY date DESC LIMIT 1";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, firsttime);
        query.bindLong(2, lasttime);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        Cursor cursor = DbUtil.query(database, query, false, null);
        try {
            int dateIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "date");
            int flagsIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "flags");
            int itemIdIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_id");
            int itemTypeIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_type");
            HistoryEntry entry = null;
            if (cursor.moveToFirst()) {
                long date = cursor.getLong(dateIndex);
                long flags = cursor.getLong(flagsIndex);
                // Same null rule as getFirstBetween: only both item columns NULL give a null
                // ItemInfoId.
                if (cursor.isNull(itemIdIndex) && cursor.isNull(itemTypeIndex)) {
                    itemInfoId = null;
                } else {
                    int itemId = cursor.getInt(itemIdIndex);
                    int itemType = cursor.getInt(itemTypeIndex);
                    itemInfoId = new ItemInfoId(itemId, itemType);
                }
                entry = new HistoryEntry(date, itemInfoId, flags);
            }
            return entry;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public HistoryEntry[] getAllBetween(long firsttime, long lasttime) {
        ItemInfoId itemInfoId;
        // Returns every row in the range, oldest first. An empty range gives an empty array, never
        // null.
        String sql = "SELECT * FROM Oc WHERE date BETWEEN (?) AND (?) ORDER BY date ASC";
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);
        query.bindLong(1, firsttime);
        query.bindLong(2, lasttime);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase database = this.__db;
        Cursor cursor = DbUtil.query(database, query, false, null);
        try {
            int dateIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "date");
            int flagsIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "flags");
            int itemIdIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_id");
            int itemTypeIndex = ColumnIndexes.getColumnIndexOrThrow(cursor, "item_type");
            // The array length equals the row count, so each slot is filled once by the loop
            // below.
            HistoryEntry[] entries = new HistoryEntry[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                long date = cursor.getLong(dateIndex);
                long flags = cursor.getLong(flagsIndex);
                if (cursor.isNull(itemIdIndex) && cursor.isNull(itemTypeIndex)) {
                    itemInfoId = null;
                } else {
                    int itemId = cursor.getInt(itemIdIndex);
                    int itemType = cursor.getInt(itemTypeIndex);
                    itemInfoId = new ItemInfoId(itemId, itemType);
                }
                // Each row becomes its own HistoryEntry. Unlike getTopItems, an entry is built
                // even when date and flags are NULL.
                entries[index] = new HistoryEntry(date, itemInfoId, flags);
                ++index;
            }
            return entries;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

}
