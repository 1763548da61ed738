/*
 * Stores and reads purchase rows in the Purchase table through Room. One insertion adapter writes
 * whole PurchaseItem rows, and seven reusable update statements each change one or two columns.
 * Each write method binds its arguments, runs the statement in its own transaction that commits
 * only if execution finishes, and hands the statement back in a finally block. Reads map each
 * cursor row into a PurchaseItem: getAll runs once on the calling thread, while observeAll returns
 * LiveData that reruns the same query whenever the Purchase table changes. All work goes through
 * the one RoomDatabase given to the constructor.
 */
package app.purchase;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each public method overrides one from BillingStore; the adapter and statement objects are built
 * once in the constructor and reused for the life of this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDaoImpl extends BillingStore {
  // Database that every statement and query runs against; it also supplies the transactions and
  // the invalidation tracker used below.
  private final RoomDatabase __db;

  // Writes PurchaseItem rows with INSERT OR REPLACE, so a row that clashes with a stored row on a
  // unique key replaces it instead of failing the insert.
  private final EntityInsertionAdapter<PurchaseItem> __insertionAdapterOfPurchaseItem;

  // Each SharedSQLiteStatement wraps one fixed UPDATE for reuse; a method must acquire it, bind,
  // execute and then release it, in that order.
  private final SharedSQLiteStatement __updateAdapterOfStringStringAsjwtbypurchasetoken;

  // Matches on sku rather than token, so one call can rewrite the jwt of several rows.
  private final SharedSQLiteStatement __updateAdapterOfStringStringAsjwtbyskuinstringString;

  private final SharedSQLiteStatement __updateAdapterOfStringStringAsskubypurchasetokeninst_;

  private final SharedSQLiteStatement __updateAdapterOfStringStringAsorderidbypurchasetoken;

  private final SharedSQLiteStatement __updateAdapterOfLongStringAspurchasetimebypurchasetoken;

  private final SharedSQLiteStatement __updateAdapterOfIntStringAsflagsbypurchasetokeninint_;

  // Its UPDATE has no WHERE clause, so it sets jwt and flags on every row of the table.
  private final SharedSQLiteStatement __updateAdapterOfStringIntAsjwtflagsinstringint;

  public PurchaseDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseItem = new EntityInsertionAdapter<PurchaseItem>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 follow the column list, and bind below fills them in the same order:
        // token, sku, time, order id, jwt, flags.
        return "INSERT OR REPLACE INTO `Purchase` (`purchase_token`,`sku`,`purchase_time`,`order_id`,`jwt`,`flags`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final PurchaseItem entity) {
        // Nullable string fields take bindNull rather than bindString, so a null field is stored
        // as SQL NULL.
        if (entity.getPurchaseToken() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPurchaseToken());
        }
        if (entity.getSku() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSku());
        }
        // purchase_time and flags come from primitive getters, so they need no null branch and are
        // always bound as integers.
        statement.bindLong(3, entity.getPurchaseTime());
        if (entity.getOrderId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getOrderId());
        }
        if (entity.getJwt() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getJwt());
        }
        statement.bindLong(6, entity.getFlags());
      }
    };
    this.__updateAdapterOfStringStringAsjwtbypurchasetoken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET jwt=? WHERE purchase_token = ?";
        return _query;
      }
    };
    this.__updateAdapterOfStringStringAsjwtbyskuinstringString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET jwt=? WHERE sku = ?";
        return _query;
      }
    };
    this.__updateAdapterOfStringStringAsskubypurchasetokeninst_ = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET sku=? WHERE purchase_token = ?";
        return _query;
      }
    };
    this.__updateAdapterOfStringStringAsorderidbypurchasetoken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET order_id=? WHERE purchase_token = ?";
        return _query;
      }
    };
    this.__updateAdapterOfLongStringAspurchasetimebypurchasetoken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET purchase_time=? WHERE purchase_token = ?";
        return _query;
      }
    };
    this.__updateAdapterOfIntStringAsflagsbypurchasetokeninint_ = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE purchase SET flags=? WHERE purchase_token = ?";
        return _query;
      }
    };
    this.__updateAdapterOfStringIntAsjwtflagsinstringint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is jwt and placeholder 2 is flags, with no row filter.
        final String _query = "UPDATE purchase SET jwt=?, flags=?";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction: either every row is written or, if any insert
  // throws, endTransaction rolls all of them back. An empty list commits with no change.
  @Override
  public void insertAll(final List<PurchaseItem> purchaseItems) {
    // Room check that this blocking call is not made from inside a suspending transaction; each
    // write method and getAll run it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseItem.insert(purchaseItems);
      // Marks the transaction for commit; this is skipped when insert throws, so the finally block
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateJwtByToken(final String token, final String jwt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfStringStringAsjwtbypurchasetoken.acquire();
    int _argIndex = 1;
    if (jwt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jwt);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    // Arguments are bound before the transaction starts; the transaction only wraps execution, so
    // a failed update is rolled back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs in finally after endTransaction, so the shared statement is handed back even
      // when execution throws.
      __updateAdapterOfStringStringAsjwtbypurchasetoken.release(_stmt);
    }
  }

  @Override
  public void updateJwtBySku(final String sku, final String jwt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfStringStringAsjwtbyskuinstringString.acquire();
    int _argIndex = 1;
    if (jwt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jwt);
    }
    _argIndex = 2;
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfStringStringAsjwtbyskuinstringString.release(_stmt);
    }
  }

  @Override
  public void updateSkuByToken(final String token, final String sku) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfStringStringAsskubypurchasetokeninst_.acquire();
    int _argIndex = 1;
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfStringStringAsskubypurchasetokeninst_.release(_stmt);
    }
  }

  @Override
  public void updateOrderId(final String token, final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfStringStringAsorderidbypurchasetoken.acquire();
    int _argIndex = 1;
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfStringStringAsorderidbypurchasetoken.release(_stmt);
    }
  }

  @Override
  public void updatePurchaseTime(final String token, final long purchaseTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfLongStringAspurchasetimebypurchasetoken.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, purchaseTime);
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfLongStringAspurchasetimebypurchasetoken.release(_stmt);
    }
  }

  @Override
  public void updateFlagsByToken(final String token, final int flags) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfIntStringAsflagsbypurchasetokeninint_.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, flags);
    _argIndex = 2;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfIntStringAsflagsbypurchasetokeninint_.release(_stmt);
    }
  }

  @Override
  public void updateJwtAndFlags(final String jwt, final int flags) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateAdapterOfStringIntAsjwtflagsinstringint.acquire();
    int _argIndex = 1;
    if (jwt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jwt);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, flags);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateAdapterOfStringIntAsjwtflagsinstringint.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PurchaseItem>> observeAll() {
    final String _sql = "SELECT * FROM Purchase";
    // The query is acquired once and shared by every rerun, so it is released only in finalize
    // below, not after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"Purchase"}, false, new Callable<List<PurchaseItem>>() {
      @Override
      public List<PurchaseItem> call() {
        // Each run closes its cursor in finally, but the statement stays held for later runs.
        final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, before the row loop, so each row is read
          // by index.
          final int _cursorIndexOfPurchaseToken = ColumnIndexes.getColumnIndex(_cursor, "purchase_token");
          final int _cursorIndexOfSku = ColumnIndexes.getColumnIndex(_cursor, "sku");
          final int _cursorIndexOfPurchaseTime = ColumnIndexes.getColumnIndex(_cursor, "purchase_time");
          final int _cursorIndexOfOrderId = ColumnIndexes.getColumnIndex(_cursor, "order_id");
          final int _cursorIndexOfJwt = ColumnIndexes.getColumnIndex(_cursor, "jwt");
          final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
          // Sizing the list with the row count avoids regrowth; an empty table gives an empty
          // list.
          final List<PurchaseItem> _result = new ArrayList<PurchaseItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PurchaseItem _item;
            final String _tmpPurchaseToken;
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _tmpPurchaseToken = null;
            } else {
              _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            final String _tmpSku;
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _tmpSku = null;
            } else {
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
            }
            final long _tmpPurchaseTime;
            // Primitive columns are read without an isNull check, unlike the string columns around
            // them.
            _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpJwt;
            if (_cursor.isNull(_cursorIndexOfJwt)) {
              _tmpJwt = null;
            } else {
              _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
            }
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            // Constructor arguments follow the column order: token, sku, time, order id, jwt,
            // flags.
            _item = new PurchaseItem(_tmpPurchaseToken,_tmpSku,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared query only when the Callable is finalized, since no single run owns
        // it.
        _statement.release();
      }
    });
  }

  @Override
  public List<PurchaseItem> getAll() {
    final String _sql = "SELECT * FROM Purchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPurchaseToken = ColumnIndexes.getColumnIndex(_cursor, "purchase_token");
      final int _cursorIndexOfSku = ColumnIndexes.getColumnIndex(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = ColumnIndexes.getColumnIndex(_cursor, "purchase_time");
      final int _cursorIndexOfOrderId = ColumnIndexes.getColumnIndex(_cursor, "order_id");
      final int _cursorIndexOfJwt = ColumnIndexes.getColumnIndex(_cursor, "jwt");
      final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndex(_cursor, "flags");
      // Sizing the list with the row count avoids regrowth; an empty table returns an empty list.
      final List<PurchaseItem> _result = new ArrayList<PurchaseItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseItem _item;
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        final String _tmpJwt;
        if (_cursor.isNull(_cursorIndexOfJwt)) {
          _tmpJwt = null;
        } else {
          _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        // Constructor arguments follow the column order: token, sku, time, order id, jwt, flags.
        _item = new PurchaseItem(_tmpPurchaseToken,_tmpSku,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Runs after close in finally, so the query is released even if mapping a row throws.
      _statement.release();
    }
  }
}
