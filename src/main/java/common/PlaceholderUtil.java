package common;

import androidx.room.util.StringUtil;

/** Room's query-string helpers ({@link StringUtil}) under the name the generated shortcut DAO uses. */
public final class PlaceholderUtil {
    private PlaceholderUtil() {
    }

    public static StringBuilder acquire() {
        return StringUtil.newStringBuilder();
    }

    public static void appendPlaceholders(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }
}
