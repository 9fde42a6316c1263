/*
 * Maps the DivinationContents table, which keeps one JSON text per month, day and key. Rows are
 * written through getContentValues, which needs a DivinationDto, an Integer day and a JSONObject
 * in one call. Reads select only contents_json, and convert returns it from the first row.
 * Month-level count and delete statements let a month's contents be checked and cleared. The
 * single instance locks on its own object.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import jp.co.solnevan.mtl.osharetenki.db.dto.DivinationDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table:DivinationContents に対する、エンティティです。<BR>
 * <BR>
 *
 */
public class DivinationContentsEntity extends BaseEntity {

    public static final String TABLE_NAME = TABLE_DIVINATION_CONTENTS;

    public static final String ID = "_id";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String KEY = "key";
    public static final String CONTENTS_JSON = "contents_json";

    public static class HoroscopeKey {
        public static final String SIGN_01 = "牡羊座"; // ARIES
        public static final String SIGN_02 = "牡牛座"; // TAURUS
        public static final String SIGN_03 = "双子座"; // GEMINI
        public static final String SIGN_04 = "蟹座"; // CANCER
        public static final String SIGN_05 = "獅子座"; // LEO
        public static final String SIGN_06 = "乙女座"; // VIRGO
        public static final String SIGN_07 = "天秤座"; // LIBRA
        public static final String SIGN_08 = "蠍座"; // SCORPIO
        public static final String SIGN_09 = "射手座"; // SAGITTARIUS
        public static final String SIGN_10 = "山羊座"; // CAPRICORN
        public static final String SIGN_11 = "水瓶座"; // AQUARIUS
        public static final String SIGN_12 = "魚座"; // PISCES
    }

    private static DivinationContentsEntity instance;
    private static final Object syncInstance = new Object();
    static final Object syncEntity = new Object();

    private DivinationContentsEntity() {
        // コンストラクタの外部からのアクセス不許可
    }

    /**
     * シングルトンインスタンスを取得する
     * @return シングルトンオブジェクト
     */
    public static DivinationContentsEntity getInstance() {

        synchronized (syncInstance) {
            if (instance == null) {
                instance = new DivinationContentsEntity();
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

        // Every column is not null, and a repeated month, day and key is ignored on conflict.
        // Inserting new contents for an existing triple therefore keeps the old row, so replacing
        // it needs a delete first, such as getSQLDeleteByMonth.
        return "create table if not exists " + TABLE_NAME + "("
                + ID + " integer primary key,"
                + MONTH + " integer not null,"
                + DAY + " integer not null,"
                + KEY + " text not null,"
                + CONTENTS_JSON + " text not null,"
                + " unique (" + MONTH + "," + DAY + "," + KEY + ") on conflict ignore"
                + ");";
    }

    @Override
    public String[] getSQLCreateIndex() {

        return new String[] {
                "create index " + TABLE_NAME + "_index1 on " + TABLE_NAME
                        + " (" + MONTH + "," + DAY + "," + KEY +");",
        };
    }

    @Override
    public String getSQLSaveToTemporary() {

        return super.getSQLSaveToTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLRestoreFromTemporary(int version, int newVersion) {

        return super.getSQLRestoreFromTemporary(TABLE_NAME);
    }

    @Override
    public String getSQLDropTemporary() {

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

    public String getSQLSelectByTimeAndKey(long timeInMilliSecondsGMT, String sign) {

        // Splits the instant into month and day in the default time zone. Calendar.MONTH counts
        // from 0, hence the +1. Example: an instant in March gives MONTH 2 and month 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilliSecondsGMT);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return "select " +  CONTENTS_JSON + " from " + TABLE_NAME
                + " where (" + DbUtils.Search.generate(MONTH, month, 1)
                + " and " + DbUtils.Search.generate(DAY, day, 1)
                + " and " + DbUtils.Search.generate(KEY, sign, 1)
                + ")";
    }

    public String getSQLSelectByDateAndKey(String month, String day, String sign) {

        // Takes month and day as strings and passes them to DbUtils.Search.generate unchanged,
        // unlike getSQLSelectByTimeAndKey, which passes ints.
        return "select " +  CONTENTS_JSON + " from " + TABLE_NAME
                + " where (" + DbUtils.Search.generate(MONTH, month, 1)
                + " and " + DbUtils.Search.generate(DAY, day, 1)
                + " and " + DbUtils.Search.generate(KEY, sign, 1)
                + ")";
    }

    /**
     * Counts rows by _id for one month. Since the month, day and key triple is unique, a filled
     * month holds one row per day and key.
     */
    public String getSQLCountByMonth(int month) {

        return "select count (" + ID + ") from " + TABLE_NAME
                + " where " + DbUtils.Search.generate(MONTH, month, 1) + ";";
    }

    public String getSQLDeleteByMonth(int month) {

        return "delete from " + TABLE_NAME
                + " where " + DbUtils.Search.generate(MONTH, month, 1) + ";";
    }

    @Override
    public void putContentValues(ContentValues bindedValues, Object o) {

    }

    @Override
    public ContentValues getContentValues(Object... o) {
        // Each argument type fills different columns: a DivinationDto gives month, an Integer
        // gives day, and a JSONObject gives key from its sign member plus the whole JSON text.
        // Example: getContentValues(dto, 15, json) fills all four data columns. Leaving one type
        // out makes a later insert break a not null rule.
        ContentValues values = new ContentValues();
        for (Object obj : o) {
            if (obj instanceof DivinationDto) {
                DivinationDto ruby = (DivinationDto)obj;

                // カラムに Ruby オブジェクトをバインドする
                values.put(MONTH, Integer.valueOf(ruby.month));
            } else if (obj instanceof Integer) {
                // カラムに Ruby オブジェクトをバインドする
                Integer day = (Integer) obj;
                values.put(DAY, day);
            } else if (obj instanceof JSONObject) {
                // カラムに Ruby オブジェクトをバインドする
                try {
                    JSONObject json = (JSONObject) obj;
                    // getString throws when sign is absent, so neither key nor contents_json is
                    // put, and the exception is only printed.
                    values.put(KEY, json.getString("sign"));
                    values.put(CONTENTS_JSON, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public String convert(Cursor cursor) {

        // Reads only the first row, and a null or empty cursor gives null. The cursor must include
        // contents_json, which both select methods here return on its own.
        if (cursor != null && cursor.moveToFirst()) {
            // CONTENTS_JSON のみ取得する
            return cursor.getString(cursor.getColumnIndex(DivinationContentsEntity.CONTENTS_JSON));
        }
        return null;
    }

}
