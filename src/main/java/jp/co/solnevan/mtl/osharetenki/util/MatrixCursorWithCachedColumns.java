/*
 * A MatrixCursor whose getColumnIndex looks names up in a HashMap filled once in the constructor.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.database.MatrixCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * MatrixCursorサブクラス。
 * getColumnIndex では、カラム名とインデックスの対応を Map にキャッシュして取得する。
 *
 * @see android.database.MatrixCursor
 */
public class MatrixCursorWithCachedColumns extends MatrixCursor {

    private final Map<String, Integer> mColumnNameMap;

    /** 生成例: {@code new String[] {"col1","col2","col3"} } */
    public MatrixCursorWithCachedColumns(String[] columnNames, int initialCursorSize) {
        super(columnNames, initialCursorSize);
        final int N = columnNames.length;
        // Capacity N with load factor 1 lets all N names fit without a rehash.
        mColumnNameMap = new HashMap<String, Integer>(N, 1F);
        for (int i = 0; i < N; i++) {
            // With duplicate names the later put wins, so the last position is returned.
            mColumnNameMap.put(columnNames[i], i);
        }
    }

    public MatrixCursorWithCachedColumns(String[] columnNames) {
        // Starts with room for 16 rows.
        this(columnNames, 16);
    }

    @Override
    public int getColumnIndex(String columnName) {
        Integer index = mColumnNameMap.get(columnName);
        // An unknown name gives -1, the Cursor value for a missing column.
        return index != null ? index : -1;
    }
}
