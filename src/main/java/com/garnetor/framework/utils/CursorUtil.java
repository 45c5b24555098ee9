/*
 * Reads a column of the cursor's current row by name, looking the index up on each call, so a
 * missing column (index -1) and an SQL NULL give the same fallback: null for strings, 0 for
 * numbers. The cursor must already be on a row, and a real 0 can't be told from an absent value.
 */
package com.garnetor.framework.utils;

import android.database.Cursor;

/**
 * 按列名读取Cursor当前行的值。列不存在或值为NULL时，字符串返回null，数字返回0。
 */
public class CursorUtil {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return 0;
        }
        return cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return 0;
        }
        return cursor.getLong(index);
    }
}
