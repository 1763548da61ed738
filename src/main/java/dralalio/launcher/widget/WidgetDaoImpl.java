/*
 * Maps rows of the Widget table to Widget objects and back, as the database-backed implementation
 * of WidgetDao. The constructor builds an insert adapter, an update adapter and five reusable
 * statements, all tied to one RoomDatabase. Reads acquire a query, run it through DbUtil and copy
 * the cursor into results. Writes wrap one statement in a transaction, so a thrown error rolls
 * back before the shared statement is released.
 */
package dralalio.launcher.widget;

import app.purchase.ColumnIndexes;
import app.purchase.DbUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class WidgetDaoImpl implements WidgetDao {
  /**
   * Every method runs on this database; all adapters and shared statements are bound to it in the
   * constructor.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Widget> insertionAdapter;

  /**
   * Used only by update(Widget); it matches rows by id.
   */
  private final EntityDeletionOrUpdateAdapter<Widget> updateAdapter;

  /**
   * Each shared statement holds one precompiled SQL string that is reused across calls; a caller
   * must pair acquire() with release() or later calls cannot reuse it.
   */
  private final SharedSQLiteStatement updateSizeStatement;

  private final SharedSQLiteStatement updateFlagsStatement;

  private final SharedSQLiteStatement updateAlignmentStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public WidgetDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Widget>(database) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL (id 0 becomes NULL, id 7 stays 7), so an unsaved
        // Widget can be inserted without a key. OR ABORT makes a constraint conflict throw rather
        // than replace the row.
        return "INSERT OR ABORT INTO `Widget` (`id`,`package_name`,`class_name`,`user`,`time_stamp`,`widget_id`,`label`,`normalized_label`,`width`,`height`,`alignment`,`flags`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        // Placeholders 1 to 12 follow the column list in createQuery exactly; reordering one side
        // without the other would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable text fields bind SQL NULL explicitly, since a null String cannot be passed to
        // bindString.
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        stmt.bindLong(4, value.getUser());
        stmt.bindLong(5, value.getTimeStamp());
        stmt.bindLong(6, value.getWidgetId());
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        if (value.getNormalizedLabel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNormalizedLabel());
        }
        stmt.bindLong(9, value.getWidth());
        stmt.bindLong(10, value.getHeight());
        stmt.bindLong(11, value.getAlignment());
        stmt.bindLong(12, value.getFlags());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Widget>(database) {
      @Override
      public String createQuery() {
        // The id is both set and used in the WHERE clause, so this can only rewrite the row whose
        // id the Widget already carries; if no row has that id, nothing changes and no error is
        // raised.
        return "UPDATE OR ABORT `Widget` SET `id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`time_stamp` = ?,`widget_id` = ?,`label` = ?,`normalized_label` = ?,`width` = ?,`height` = ?,`alignment` = ?,`flags` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Widget value) {
        stmt.bindLong(1, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getClassName());
        }
        stmt.bindLong(4, value.getUser());
        stmt.bindLong(5, value.getTimeStamp());
        stmt.bindLong(6, value.getWidgetId());
        if (value.getLabel() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLabel());
        }
        if (value.getNormalizedLabel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNormalizedLabel());
        }
        stmt.bindLong(9, value.getWidth());
        stmt.bindLong(10, value.getHeight());
        stmt.bindLong(11, value.getAlignment());
        stmt.bindLong(12, value.getFlags());
        // Placeholder 13 is the WHERE id, so the same id is bound twice, here and at index 1.
        stmt.bindLong(13, value.getId());
      }
    };
    this.updateSizeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Parameters are width, height, id in that order, matching the bind calls in updateSize.
        final String _query = "UPDATE Widget SET width = (?), height = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.updateFlagsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Widget SET flags = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.updateAlignmentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Widget SET alignment = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Widget WHERE id = (?)";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        final String _query = "DELETE FROM Widget ";
        return _query;
      }
    };
  }

  @Override
  public Widget[] getAll() {
    final String _sql = "SELECT * FROM Widget";
    // The second argument is the number of bound parameters; this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast when called from inside a suspending transaction, before any cursor is opened.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DbUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, rather than on every row.
      final int _cursorIndexOfId = ColumnIndexes.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = ColumnIndexes.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = ColumnIndexes.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = ColumnIndexes.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfTimeStamp = ColumnIndexes.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfWidgetId = ColumnIndexes.getColumnIndexOrThrow(_cursor, "widget_id");
      final int _cursorIndexOfLabel = ColumnIndexes.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = ColumnIndexes.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfWidth = ColumnIndexes.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = ColumnIndexes.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfAlignment = ColumnIndexes.getColumnIndexOrThrow(_cursor, "alignment");
      final int _cursorIndexOfFlags = ColumnIndexes.getColumnIndexOrThrow(_cursor, "flags");
      // The array is sized from the row count up front and filled in cursor order; an empty table
      // yields a zero-length array, not null.
      final Widget[] _result = new Widget[_cursor.getCount()];
      int _index = 0;
      // Text columns that are NULL in the database come back as null fields on the Widget.
      while(_cursor.moveToNext()) {
        final int _item_id;
        _item_id = _cursor.getInt(_cursorIndexOfId);
        final String _item_packageName;
        _item_packageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _item_className;
        _item_className = _cursor.getString(_cursorIndexOfClassName);
        final long _item_user;
        _item_user = _cursor.getLong(_cursorIndexOfUser);
        final long _item_timeStamp;
        _item_timeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
        final int _item_widgetId;
        _item_widgetId = _cursor.getInt(_cursorIndexOfWidgetId);
        final String _item_label;
        _item_label = _cursor.getString(_cursorIndexOfLabel);
        final String _item_normalizedLabel;
        _item_normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _item_width;
        _item_width = _cursor.getInt(_cursorIndexOfWidth);
        final int _item_height;
        _item_height = _cursor.getInt(_cursorIndexOfHeight);
        final int _item_alignment;
        _item_alignment = _cursor.getInt(_cursorIndexOfAlignment);
        final int _item_flags;
        _item_flags = _cursor.getInt(_cursorIndexOfFlags);
        final Widget _item;
        _item = new Widget(_item_id,_item_packageName,_item_className,_item_user,_item_timeStamp,_item_widgetId,_item_label,_item_normalizedLabel,_item_width,_item_height,_item_alignment,_item_flags);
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
  public Integer findIdByTimeStamp(long timeStamp) {
    // Several rows can share a time stamp, and only the first row the cursor returns is read, with
    // no ORDER BY to fix which one.
    final String _sql = "SELECT id FROM Widget WHERE time_stamp = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStamp);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DbUtil.query(database, _statement, false, null);
    try {
      final Integer _result;
      // No matching row and a NULL id both give a null result, so callers cannot tell them apart.
      if(_cursor.moveToFirst()) {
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

  @Override
  public int[] findIdsByPackageAndUser(String packageName, long user) {
    // SQL equality never matches NULL, so a null packageName binds NULL and the method returns an
    // empty array.
    final String _sql = "SELECT id FROM Widget WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DbUtil.query(database, _statement, false, null);
    try {
      // Each matching id is read from column 0, the only selected column; the array length equals
      // the number of matches.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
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
  public void updateAlignment(int id, int alignment) {
    database.assertNotSuspendingTransaction();
    // Binding must happen after acquire and before executeUpdateDelete; the statement is reused,
    // so any earlier bindings are overwritten here.
    final SupportSQLiteStatement _stmt = updateAlignmentStatement.acquire();
    int _argIndex = 1;
    // Alignment goes to placeholder 1 and id to 2, following the SET-then-WHERE order of the
    // query.
    _stmt.bindLong(_argIndex, alignment);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released after the transaction ends, so it is returned for reuse on both
      // success and failure.
      updateAlignmentStatement.release(_stmt);
    }
  }

  @Override
  public void insert(Widget widget) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A constraint conflict throws out of insert before the transaction is marked successful, so
      // nothing is committed.
      insertionAdapter.insert(widget);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateSize(int id, int w, int h) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSizeStatement.acquire();
    int _argIndex = 1;
    // For updateSize(5, 4, 2) this runs SET width = 4, height = 2 WHERE id = 5.
    _stmt.bindLong(_argIndex, w);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, h);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateSizeStatement.release(_stmt);
    }
  }

  @Override
  public void update(Widget widget) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the single UPDATE and binds the Widget's own id as the key.
      updateAdapter.handle(widget);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Runs inside a transaction like the other writes, so a failure partway through rolls back.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteById(int id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    // An id that matches no row deletes nothing and raises no error.
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateFlags(int id, int flags) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateFlagsStatement.acquire();
    int _argIndex = 1;
    // The flags value replaces the stored one as a whole; nothing is merged with the existing
    // flags.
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
}
