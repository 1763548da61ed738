package app.purchase;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/** Room's cursor column look-ups ({@link CursorUtil}) under the name the generated DAOs use. */
public final class ColumnIndexes {
    private ColumnIndexes() {
    }

    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }

    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
