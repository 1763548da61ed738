package dralalio.launcher.icon;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.purchase.ItemInfoId;

import java.util.ArrayList;
import java.util.List;

/** The custom icons (table CustomIcon). Flag 1 marks a row that is not uploaded yet. */
public final class CustomIconDao_Impl extends IconLoader {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomIconEntity> __insertionAdapterOfCustomIconEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  public CustomIconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomIconEntity = new EntityInsertionAdapter<CustomIconEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CustomIcon` (`icon`,`icon_color`,`flags`,`icon_icon_pack_package_name`,`icon_resource_name`,`launcher_icon_pack_package_name`,`suggestion_index`,`version`,`item_id`,`item_type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomIconEntity value) {
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getData());
        }
        stmt.bindLong(2, value.getInstallState());
        stmt.bindLong(3, value.getFlags());
        if (value.getIconIPPN() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIconIPPN());
        }
        if (value.getIconResourceName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconResourceName());
        }
        if (value.getLauncherIPPN() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLauncherIPPN());
        }
        stmt.bindLong(7, value.getSuggestionIndex());
        stmt.bindLong(8, value.getVersion());
        final ItemInfoId _tmpInfoId = value.getInfoId();
        if (_tmpInfoId != null) {
          stmt.bindLong(9, _tmpInfoId.getItemId());
          stmt.bindLong(10, _tmpInfoId.getItemType());
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CustomIcon WHERE item_id = (?) AND item_type = (?) AND launcher_icon_pack_package_name = (?)";
      }
    };
    this.__preparedStmtOfMarkUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE CustomIcon SET flags = flags & ~1 WHERE item_id = (?) AND launcher_icon_pack_package_name = (?)";
      }
    };
  }

  @Override
  public void enqueue(final CustomIconEntity icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomIconEntity.insert(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void loadIcon(final int itemId, final int type, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindLong(1, itemId);
    _stmt.bindLong(2, type);
    _stmt.bindString(3, name);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void showMessage(final int id, final String message) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
    _stmt.bindLong(1, id);
    _stmt.bindString(2, message);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkUploaded.release(_stmt);
    }
  }

  @Override
  public CustomIconEntity.IconBlob createIconRequest(final int itemId, final int type, final String name) {
    final String _sql = "SELECT icon, icon_color FROM CustomIcon WHERE item_id = (?) AND item_type = (?) AND launcher_icon_pack_package_name = (?) AND icon IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, itemId);
    _statement.bindLong(2, type);
    _statement.bindString(3, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        return new CustomIconEntity.IconBlob(_cursor.getBlob(0), _cursor.getInt(1));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CustomIconEntity.Uploadable> getIconPacks() {
    final String _sql = "SELECT item_id, icon_icon_pack_package_name, icon_resource_name, launcher_icon_pack_package_name FROM CustomIcon WHERE flags & 1 != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIconIPPN = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_icon_pack_package_name");
      final int _cursorIndexOfIconResourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_resource_name");
      final int _cursorIndexOfLauncherIPPN = CursorUtil.getColumnIndexOrThrow(_cursor, "launcher_icon_pack_package_name");
      final List<CustomIconEntity.Uploadable> _result = new ArrayList<CustomIconEntity.Uploadable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new CustomIconEntity.Uploadable(_cursor.getInt(_cursorIndexOfItemId), _cursor.getString(_cursorIndexOfIconIPPN),
            _cursor.getString(_cursorIndexOfIconResourceName), _cursor.getString(_cursorIndexOfLauncherIPPN)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
