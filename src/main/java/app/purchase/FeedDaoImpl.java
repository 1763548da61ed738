/*
 * Stores feed rows in a `Feed` table and contextual profile rows in a `ContextualProfile` table
 * using Room's adapter and statement classes. The constructor builds two insertion adapters and
 * six reusable statements. Each write method acquires one of them, binds arguments, runs it inside
 * a transaction and releases it in `finally`. Each read method binds a `RoomSQLiteQuery`, walks
 * the cursor, maps columns found by name into entries, then closes the cursor and releases the
 * query. `upsertItem` and `upsertItems` add no SQL of their own; they run the superclass logic
 * inside one transaction.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FeedDaoImpl extends FeedDao {
    /**
     * Every adapter and statement below is bound to this database, and every transaction in this
     * class is opened on it.
     */
    private final RoomDatabase database;

    /**
     * Writes one `Feed` row per entry; the `item` part is split over the `item_id` and `item_type`
     * columns.
     */
    private final EntityInsertionAdapter<FeedEntry> feedInsertionAdapter;

    /**
     * Writes `ContextualProfile` rows; `insertProfile` uses it to get back the new row id.
     */
    private final EntityInsertionAdapter<ContextualProfileEntry> profileInsertionAdapter;

    /**
     * Pooled statements are acquired before use and released after, so each SQL string is compiled
     * once and reused across calls.
     */
    private final SharedSQLiteStatement deleteFeedItemStatement;

    private final SharedSQLiteStatement deleteAllFeedStatement;

    private final SharedSQLiteStatement deleteProfileStatement;

    /**
     * Matches feed rows by the item they point to (`item_id`, `item_type`), not by the feed's own
     * `id` and `type`.
     */
    private final SharedSQLiteStatement deleteItemStatement;

    /**
     * The OR in this SQL means bits can only be added to `flags`, never cleared.
     */
    private final SharedSQLiteStatement updateFlagsStatement;

    private final SharedSQLiteStatement updateEntryStatement;

    public FeedDaoImpl(RoomDatabase database) {
        this.database = database;
        this.feedInsertionAdapter = new EntityInsertionAdapter<FeedEntry>(database) {
            @Override
            public String createQuery() {
                // `INSERT OR REPLACE` means a row that hits a uniqueness conflict overwrites the
                // existing row instead of failing the insert.
                return "INSERT OR REPLACE INTO `Feed` (`id`,`type`,`item_index`,`item_id`,`item_type`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FeedEntry value) {
                // Bind positions 1 to 5 must follow the column order in the SQL above; reordering
                // either side silently stores values in the wrong columns.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getType());
                statement.bindLong(3, value.getItemIndex());
                final ItemInfoId _tmpItem = value.getItem();
                if (_tmpItem != null) {
                    statement.bindLong(4, _tmpItem.getItemId());
                    statement.bindLong(5, _tmpItem.getItemType());
                } else {
                    // A null item is written as NULL in both item columns. `getFeedByType` turns
                    // exactly that pair back into a null item, so the round trip is kept.
                    statement.bindNull(4);
                    statement.bindNull(5);
                }
            }
        };
        this.profileInsertionAdapter = new EntityInsertionAdapter<ContextualProfileEntry>(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` stores a feed type of 0 as SQL NULL. Any other value is stored
                // unchanged, for example 3 stays 3.
                return "INSERT OR REPLACE INTO `ContextualProfile` (`feed_type`,`uuid`,`flags`,`creation_time`,`last_trigger_time`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContextualProfileEntry value) {
                statement.bindLong(1, value.getFeedType());
                // SQLite needs `bindNull` for a missing value, so a null uuid is bound as NULL
                // instead of being passed to `bindString`.
                if (value.getUuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUuid());
                }
                statement.bindLong(3, value.getFlags());
                statement.bindLong(4, value.getCreationTime());
                statement.bindLong(5, value.getLastTriggerTime());
            }
        };
        this.deleteFeedItemStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Feed WHERE id = (?) AND type = (?)";
            }
        };
        this.deleteAllFeedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Feed";
            }
        };
        this.deleteProfileStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM ContextualProfile WHERE uuid = (?)";
            }
        };
        this.deleteItemStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Feed WHERE item_id = (?) AND item_type = (?)";
            }
        };
        this.updateFlagsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // SQLite gives `&` and `|` higher precedence than comparisons. With stored flags 4
                // and an argument of 1, the row becomes 4 | 1 = 5.
                return "UPDATE ContextualProfile SET flags = flags | (?) WHERE feed_type = (?)";
            }
        };
        this.updateEntryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Setting this time moves the profile within `getActiveProfiles`, which sorts by
                // it descending.
                return "UPDATE ContextualProfile SET last_trigger_time = (?) WHERE feed_type = (?)";
            }
        };
    }

    @Override
    public void deleteItems(List<ItemInfoId> items) {
        // One statement is reused for every item, with both parameters rebound on each pass.
        // Because all deletes share one transaction, a failure part way rolls back the earlier
        // ones as well. An empty list commits a transaction that changes nothing.
        database.assertNotMainThread();
        final SupportSQLiteStatement _stmt = deleteItemStatement.acquire();
        database.beginTransaction();
        try {
            for (ItemInfoId _item : items) {
                _stmt.bindLong(1, _item.getItemId());
                _stmt.bindLong(2, _item.getItemType());
                _stmt.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } finally {
            // Without `setTransactionSuccessful`, `endTransaction` rolls back. The statement goes
            // back to its pool only after the transaction has ended.
            database.endTransaction();
            deleteItemStatement.release(_stmt);
        }
    }

    @Override
    public void deleteFeedItems(List<Integer> ids, int type) {
        // The placeholder count depends on the list size, so the SQL is built and compiled on each
        // call instead of coming from a shared statement. For ids [4, 7] and type 2 the SQL reads
        // `id IN (?,?) AND type = (?)`, the ids bind to 1 and 2, and the type binds to 3.
        database.assertNotMainThread();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Feed WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND type = (");
        _stringBuilder.append("?");
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null id is bound as NULL; `id IN (NULL)` is never true in SQL, so that element
            // matches no row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The type always follows the last id placeholder, at position size + 1. With an empty
        // list that is position 1.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, type);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteFeedItem(int id, int type) {
        database.assertNotMainThread();
        // Binds `id` to position 1 and `type` to position 2, matching the order in the SQL, then
        // deletes inside its own transaction.
        final SupportSQLiteStatement _stmt = deleteFeedItemStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, type);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteFeedItemStatement.release(_stmt);
        }
    }

    @Override
    public void upsertItem(int feedId, int feedType, ScreenItem item) {
        // The superclass method runs between begin and end, so all of its writes commit together
        // or all roll back. This DAO's own methods open nested transactions that join this one.
        database.beginTransaction();
        try {
            super.upsertItem(feedId, feedType, item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ItemInfoId> getFeedItems(int id, int type) {
        // The aliases rename `item_id` and `item_type` to `id` and `type`, so the lookups below
        // read the item columns and not the feed's own `id` and `type`. Rows come back in
        // `item_index` order.
        final String _sql = "SELECT item_id as id, item_type as type FROM Feed WHERE id = (?) AND type = (?) ORDER BY item_index";
        // The second argument is the number of bind parameters in the query, here 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        database.assertNotMainThread();
        final Cursor _cursor = DbUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "type");
            // `getCount` only sets the starting capacity; the loop below adds one `ItemInfoId` per
            // row.
            final List<ItemInfoId> _result = new ArrayList<ItemInfoId>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ItemInfoId _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item = new ItemInfoId(_tmpId,_tmpType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is always closed and the pooled query
            // released.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertFeed(FeedEntry item) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // One entry is inserted or replaced inside its own transaction.
            feedInsertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ContextualProfileEntry> getActiveProfiles() {
        // `flags & 1 != 0` keeps profiles whose lowest flag bit is set, for example 5 but not 6.
        // `updateFlags` with 1 sets that bit. The newest `last_trigger_time` comes first.
        final String _sql = "SELECT * FROM ContextualProfile WHERE flags & 1 != 0 ORDER BY last_trigger_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotMainThread();
        final Cursor _cursor = DbUtil.query(database, _statement, false, null);
        try {
            // Column positions are found by name once, before the loop, and reused for every row.
            final int _cursorIndexOfFeedType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "feed_type");
            final int _cursorIndexOfUuid = ColumnIndexes.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfCreationTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "creation_time");
            final int _cursorIndexOfLastTriggerTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "last_trigger_time");
            final List<ContextualProfileEntry> _result = new ArrayList<ContextualProfileEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ContextualProfileEntry _item;
                final int _tmpFeedType;
                _tmpFeedType = _cursor.getInt(_cursorIndexOfFeedType);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final long _tmpCreationTime;
                _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
                final long _tmpLastTriggerTime;
                _tmpLastTriggerTime = _cursor.getLong(_cursorIndexOfLastTriggerTime);
                _item = new ContextualProfileEntry(_tmpFeedType,_tmpUuid,_tmpFlags,_tmpCreationTime,_tmpLastTriggerTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insertProfile(ContextualProfileEntry profile) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // `insertAndReturnId` returns the row id of the inserted or replacing row. It is read
            // before commit and returned only if `setTransactionSuccessful` is reached.
            long _result = profileInsertionAdapter.insertAndReturnId(profile);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public FeedEntry[] getFeedByType(int type) {
        // Rows are ordered by feed id, then by `item_index` within each feed, so each feed's items
        // are contiguous and in sequence.
        final String _sql = "SELECT * FROM Feed WHERE type = (?) ORDER BY id, item_index";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        database.assertNotMainThread();
        final Cursor _cursor = DbUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = ColumnIndexes.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfItemIndex = ColumnIndexes.getColumnIndexOrThrow(_cursor, "item_index");
            final int _cursorIndexOfItemId = ColumnIndexes.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfItemType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "item_type");
            // The array is sized from the row count, and `_index` fills it in cursor order.
            final FeedEntry[] _result = new FeedEntry[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
                final FeedEntry _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpItemIndex;
                _tmpItemIndex = _cursor.getInt(_cursorIndexOfItemIndex);
                final ItemInfoId _tmpItem;
                // The item is null only when both item columns are NULL, which is the pair
                // `feedInsertionAdapter` writes for a null item.
                if (_cursor.isNull(_cursorIndexOfItemId) && _cursor.isNull(_cursorIndexOfItemType)) {
                    _tmpItem = null;
                } else {
                    final int _tmpItemId;
                    _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                    final int _tmpItemType;
                    _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                    _tmpItem = new ItemInfoId(_tmpItemId,_tmpItemType);
                }
                // The constructor takes `item` before `itemIndex`, which is a different order from
                // the columns.
                _item = new FeedEntry(_tmpId,_tmpType,_tmpItem,_tmpItemIndex);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ContextualProfileEntry> getAllProfiles() {
        // No ORDER BY clause, so SQL leaves the row order unspecified.
        final String _sql = "SELECT * FROM ContextualProfile";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotMainThread();
        final Cursor _cursor = DbUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfFeedType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "feed_type");
            final int _cursorIndexOfUuid = ColumnIndexes.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfCreationTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "creation_time");
            final int _cursorIndexOfLastTriggerTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "last_trigger_time");
            final List<ContextualProfileEntry> _result = new ArrayList<ContextualProfileEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ContextualProfileEntry _item;
                final int _tmpFeedType;
                _tmpFeedType = _cursor.getInt(_cursorIndexOfFeedType);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final long _tmpCreationTime;
                _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
                final long _tmpLastTriggerTime;
                _tmpLastTriggerTime = _cursor.getLong(_cursorIndexOfLastTriggerTime);
                _item = new ContextualProfileEntry(_tmpFeedType,_tmpUuid,_tmpFlags,_tmpCreationTime,_tmpLastTriggerTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteProfile(String uuid) {
        database.assertNotMainThread();
        // A null uuid is bound as NULL. `uuid = NULL` is never true in SQL, so that call deletes
        // nothing.
        final SupportSQLiteStatement _stmt = deleteProfileStatement.acquire();
        int _argIndex = 1;
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteProfileStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAllFeed() {
        database.assertNotMainThread();
        // Removes every `Feed` row in a single statement; `ContextualProfile` rows are untouched.
        final SupportSQLiteStatement _stmt = deleteAllFeedStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllFeedStatement.release(_stmt);
        }
    }

    @Override
    public void insertFeeds(List<FeedEntry> feeds) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The adapter inserts the whole list inside this one transaction, so a failure on any
            // entry rolls back the others.
            feedInsertionAdapter.insert(feeds);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void upsertItems(int feedId, int feedType, List<? extends ScreenItem> items) {
        // Same wrapping as `upsertItem`: every write the superclass makes for the list commits or
        // rolls back together.
        database.beginTransaction();
        try {
            super.upsertItems(feedId, feedType, items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ContextualProfileEntry getProfile(String uuid) {
        // With a null uuid, `uuid = NULL` matches nothing, so the method returns null.
        final String _sql = "SELECT * FROM ContextualProfile WHERE uuid = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        database.assertNotMainThread();
        final Cursor _cursor = DbUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfFeedType = ColumnIndexes.getColumnIndexOrThrow(_cursor, "feed_type");
            final int _cursorIndexOfUuid = ColumnIndexes.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfCreationTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "creation_time");
            final int _cursorIndexOfLastTriggerTime = ColumnIndexes.getColumnIndexOrThrow(_cursor, "last_trigger_time");
            final ContextualProfileEntry _result;
            // Only the first row is read; when the cursor is empty the result is null.
            if(_cursor.moveToFirst()) {
                final int _tmpFeedType;
                _tmpFeedType = _cursor.getInt(_cursorIndexOfFeedType);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                final long _tmpCreationTime;
                _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
                final long _tmpLastTriggerTime;
                _tmpLastTriggerTime = _cursor.getLong(_cursorIndexOfLastTriggerTime);
                _result = new ContextualProfileEntry(_tmpFeedType,_tmpUuid,_tmpFlags,_tmpCreationTime,_tmpLastTriggerTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateFlags(int id, int flags) {
        database.assertNotMainThread();
        // The new bits go to position 1 and the profile's `feed_type` to position 2, matching the
        // order of the placeholders in the SQL. The `id` parameter is compared with `feed_type`,
        // not with `uuid`.
        final SupportSQLiteStatement _stmt = updateFlagsStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, flags);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateFlagsStatement.release(_stmt);
        }
    }

    @Override
    public void updateEntry(int id, long time) {
        database.assertNotMainThread();
        // The time binds first and the id second, matching the placeholder order. Rows whose
        // `feed_type` differs from `id` keep their `last_trigger_time`.
        final SupportSQLiteStatement _stmt = updateEntryStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateEntryStatement.release(_stmt);
        }
    }
}
