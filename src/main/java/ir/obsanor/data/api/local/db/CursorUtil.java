/*
 * Reads a named column of the cursor's current row, returning 0, 0 or an empty string instead of
 * throwing when the cursor has no such column.
 */
package ir.obsanor.data.api.local.db;

import android.database.Cursor;

public abstract class CursorUtil {

    private static int getColumnIndexSafe(Cursor c, String name) {
        // getColumnIndex gives -1 for an unknown column, so this yields the index or -1.
        return Math.max(c.getColumnIndex(name), -1);
    }

    public static int readInt(Cursor c, String name) {
        if (CursorUtil.getColumnIndexSafe(c, name) >= 0) {
            return c.getInt(c.getColumnIndexOrThrow(name));
        }
        return 0;
    }

    public static long readLong(Cursor c, String name) {
        if (CursorUtil.getColumnIndexSafe(c, name) >= 0) {
            return c.getLong(c.getColumnIndexOrThrow(name));
        }
        return 0;
    }

    public static String readString(Cursor c, String name) {
        if (CursorUtil.getColumnIndexSafe(c, name) >= 0) {
            return c.getString(c.getColumnIndexOrThrow(name));
        }
        return "";
    }
}
