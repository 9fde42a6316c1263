/*
 * Maps the Debug table, a log of typed entries that each carry a time and a text. It builds the
 * schema and the queries: by type, a same-day window over notification log lines, and a trimming
 * delete per type. DebugDto objects become ContentValues for writes, and cursors become DebugDto
 * lists. The single instance locks on its own object, not on the shared entity lock.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.db.dto.DebugDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * Table:Debug に対する、エンティティです。<BR>
 *
 */
public class DebugEntity extends BaseEntity {

    public static final String TABLE_NAME = TABLE_DEBUG;

    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String LOG = "log";

    public static class Type {

        public static final String LAUNCH = "launch";
        public static final String NOTIFICATION = "notification";

    }

    private static DebugEntity instance;
    private static final Object syncInstance = new Object();
    /**
     * Package-private lock returned by getSync, separate from BaseEntity's syncEntityCommon.
     */
    static final Object syncEntity = new Object();

    private DebugEntity() {
        // コンストラクタの外部からのアクセス不許可
    }

    /**
     * シングルトンインスタンスを取得する
     * @return シングルトンオブジェクト
     */
    public static DebugEntity getInstance() {

        synchronized (syncInstance) {
            if (instance == null) {
                instance = new DebugEntity();
            }
            return instance;
        }
    }

    @Override
    public Object getSync() {

        return syncEntity;
    }

    @Override
    public String getName() {

        return TABLE_NAME;
    }

    @Override
    public String getSQLCreate() {

        // time is not null with default 0, so a row written without a time gets 0 instead of
        // failing.
        return "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key,"
                + TYPE + " text,"
                + TIME + " integer default 0 not null,"
                + LOG + " text"
                + ");";
    }

    @Override
    public String[] getSQLCreateIndex() {

        return new String[] {
                "create index " + TABLE_NAME + "_index1 on " + TABLE_NAME
                        + " (" + TYPE + "," + TIME +");",
        };
    }

    @Override
    public final String getSQLSaveToTemporary() {

        return super.getSQLSaveToTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLRestoreFromTemporary(int version, int newVersion) {

        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public final String getSQLDropTemporary() {

        return super.getSQLDropTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLDrop() {

        return "drop table if exists " + TABLE_NAME + ";";
    }

    @Override
    public String getSQLSelectRange(int start, int limit) {

        // 利用しない
        return null;
    }

    @Override
    public String getSQLSelectAll() {

        return "select * from " + TABLE_NAME + ";";
    }

    /**
     * type で select するクエリ
     * @param type 種別
     * @return SQL
     */
    public String getSQLSelectByType(String type) {
        String sql = "select * from " + TABLE_NAME
                + " where " + DbUtils.Search.generate(TYPE, type, 1)
                + " order by " + DbUtils.Sort.generate(TIME, 1) + ";";
        return sql;
    }

    public String getSQLSelectLatestReceivedNotification(long timeInMilliSecondsGMT) {

        String sql = "select * from " + TABLE_NAME
                + " where " + getWhereClauseLatestReceivedNotification(timeInMilliSecondsGMT)
                + " order by " + DbUtils.Sort.generate(TIME, 1)
                + " limit " + DbUtils.Limit.generate(0, 1) + ";";

        return sql;

    }

    public String getSQLDeleteOldRecordOver100(String type) {
        // The subquery picks the _id values of rows of the given type, ordered by time and cut by
        // a DbUtils limit clause. The outer delete then removes the rows with those ids, so the
        // ordering and the limit stay inside a select.
        String sql = "delete from " + TABLE_NAME
                + " where _id in (select _id from " + TABLE_NAME
                + " where " + DbUtils.Search.generate(TYPE, type, 1)
                + " order by " + DbUtils.Sort.generate(TIME, 4)
                + " limit " + DbUtils.Limit.generate(100, 0) + ");";
        return sql;
    }

    /**
     * 当日分の通知受信ログを検索する条件句
     */
    public static String getWhereClauseLatestReceivedNotification(long timeInMilliSecondsGMT) {

        // Builds a window from local midnight to the next midnight, in GMT milliseconds. Local
        // time is GMT plus the calendar zone's offset at that instant. Its remainder modulo one
        // day is the time since local midnight, and subtracting that from the GMT value gives
        // midnight. Example with a +9 hour offset: GMT 01:00 on day 10 is local 10:00, and the
        // remainder is 10 hours. The start is then GMT 15:00 on day 9, which is local 00:00 on day
        // 10, and the end is 24 hours later.
        final long oneDayMillis = 86400000L;

        final Calendar calendarJP = Calendar.getInstance(Locale.JAPAN);
        final TimeZone timeZoneJP = calendarJP.getTimeZone();

        final int offsetJP = timeZoneJP.getOffset(timeInMilliSecondsGMT);

        final long timeInMilliSecondsJST = timeInMilliSecondsGMT + offsetJP;

        // ローカル日付の0時を GMT のミリ秒で表した値
        final long timeInMilliSecondsTruncatedByDayJST =
                timeInMilliSecondsGMT - timeInMilliSecondsJST % oneDayMillis;

        final long timeInMilliSecondsTruncatedByDayPlus1DayJST =
                timeInMilliSecondsTruncatedByDayJST + oneDayMillis;

        return "(" + DbUtils.Search.generate(DebugEntity.LOG,
                "GCMIntentService.onHandleIntent", 11)
                + " and " + DbUtils.Search.generate(DebugEntity.LOG,
                "area[null]", 12)
                + " and " + DbUtils.Search.generate(DebugEntity.TABLE_NAME + "." + DebugEntity.TIME,
                timeInMilliSecondsTruncatedByDayJST,
                    timeInMilliSecondsTruncatedByDayPlus1DayJST)
                + ")";
    }

    @Override
    public void putContentValues(ContentValues bindedValues, Object o) {

    }

    @Override
    public ContentValues getContentValues(Object... o) {

        // Only DebugDto arguments contribute values. If several are passed the last one wins, and
        // an empty call returns empty values.
        ContentValues values = new ContentValues();
        for (Object obj : o) {
            if (obj instanceof DebugDto) {
                DebugDto ruby = (DebugDto)obj;

                // カラムに Ruby オブジェクトをバインドする
                values.put(DebugEntity.TYPE, ruby.type);
                values.put(DebugEntity.TIME, Long.valueOf(ruby.time));
                values.put(DebugEntity.LOG, ruby.log);
            }
        }
        return values;
    }

    public ArrayList<DebugDto> convert(Cursor cursor) {
        ArrayList<DebugDto> list = new ArrayList<DebugDto>();

        // Reads the three columns without checking getColumnIndex, so the cursor must carry type,
        // time and log, as the select * queries here do. _id is not read.
        while (cursor.moveToNext()) {
            DebugDto dto = new DebugDto();

            // 取得したカラムのデータを Ruby オブジェクトにセットする
            dto.type = cursor.getString(cursor.getColumnIndex(DebugEntity.TYPE));
            dto.time = cursor.getLong(cursor.getColumnIndex(DebugEntity.TIME));
            dto.log = cursor.getString(cursor.getColumnIndex(DebugEntity.LOG));

            list.add(dto);
        }

        return list;
    }

}
