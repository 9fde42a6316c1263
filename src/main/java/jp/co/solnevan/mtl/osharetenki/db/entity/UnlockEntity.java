/*
 * Defines the Unlock table and builds the SQL BaseEntity needs for it. The table records, per
 * category type and wear ID, when an item was unlocked and when that unlock was displayed. One
 * lazily created instance is shared, and getSync hands out the inherited syncEntityCommon rather
 * than a lock of its own. getContentValues turns an UnlockDto into a row and derives the key
 * column from category type and wear ID. The select and count builders query by that pair, by key
 * or across the table, and convert, convertUnlocked and convertDisplayed read cursors back.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.UnlockDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;

/**
 * @brief Unlockテーブルエンティティ.
 */
public class UnlockEntity extends BaseEntity {

	/// ログ用タグ.
	public static final String TAG = "UnlockEntity";

	/**
	 * Lock that guards the lazy creation of instance.
	 */
	private static final Object syncInstance = new Object();
	private static UnlockEntity instance = null;

	/// テーブル名.
	public static final String TABLE_NAME = "Unlock";
	/// ID.
	public static final String ID = "_id";
	/// カテゴリタイプ.
	public static final String CATEGORY_TYPE = "category_type";
	/// 着こなしID.
	public static final String WEAR_ID = "wear_id";
	/// キー.
	public static final String KEY = "key";
	/// 解除日時.
	public static final String UNLOCKED = "unlocked_at";
    /// 表示日時.
    public static final String DISPLAYED = "displayed_at";

	private UnlockEntity() {
	}

	/**
	 * @brief インスタンスの生成.
	 * @return インスタンス
	 */
	public static UnlockEntity getInstance() {
		// Checking and assigning under the lock lets concurrent callers share one instance.
		synchronized (syncInstance) {
			if (instance == null) {
				instance = new UnlockEntity();
			}
			return instance;
		}
	}

	@Override
	public Object getSync() {
		// Unlike the other entities in this package, this one has no private lock and returns the
		// one from BaseEntity.
		return syncEntityCommon;
	}

	@Override
	public String[] getSQLCreateIndex() {
		// Two indexes: Unlock_index1 on (category_type, wear_id), which serves getSQLSelect, and
		// Unlock_index2 on key, which serves getSQLSelectByKey.
		StringBuilder sb1 = new StringBuilder();
		sb1.append("create index ");
		sb1.append(TABLE_NAME);
		sb1.append("_index1 on ");
		sb1.append(TABLE_NAME);
		sb1.append(" (");
		sb1.append(CATEGORY_TYPE);
		sb1.append(",");
		sb1.append(WEAR_ID);
		sb1.append(");");
		StringBuilder sb2 = new StringBuilder();
		sb2.append("create index ");
		sb2.append(TABLE_NAME);
        sb2.append("_index2 on ");
        sb2.append(TABLE_NAME);
		sb2.append(" (");
		sb2.append(KEY);
		sb2.append(");");
		return new String[]{sb1.toString(), sb2.toString()};
	}

	@Override
	public final String getSQLSaveToTemporary() {
		return super.getSQLSaveToTemporary(TABLE_NAME);
	}

	@Override
	public final String getSQLRestoreFromTemporary(int oldVersion, int newVersion) {
		return super.getSQLRestoreFromTemporary(TABLE_NAME);
	}

	@Override
	public final String getSQLDropTemporary() {
		return super.getSQLDropTemporary(TABLE_NAME);
	}

	// ---------------------------------------------------------------------------//
	//                            以下継承用メソッド
	// ---------------------------------------------------------------------------//
	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getSQLCreate() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID + " integer primary key");
		sb.append("," + CATEGORY_TYPE + " text");
		sb.append("," + WEAR_ID + " integer");
		sb.append("," + KEY + " text");
		// Unlock and display times default to 0, which convertUnlocked and convertDisplayed read
		// as false.
		sb.append("," + UNLOCKED + " integer default 0");
		sb.append("," + DISPLAYED + " integer default 0");
		// A second row with the same category type and wear ID is silently ignored on insert, so
		// changing its times takes an update.
		sb.append(", unique (" + CATEGORY_TYPE + "," + WEAR_ID + ") on conflict ignore");
		sb.append(");");

		return sb.toString();
	}

	@Override
	public String getSQLDrop() {
		StringBuilder sb = new StringBuilder();
		sb.append("drop table if exists ");
		sb.append(TABLE_NAME);
		sb.append(";");

		return sb.toString();
	}

	@Override
	public String getSQLSelectAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(TABLE_NAME);
		// Rows are ordered on the key column, using the clause DbUtils.Sort.generate builds.
		sb.append(" order by " + DbUtils.Sort.generate(KEY, 3));

		return sb.toString();
	}

	@Override
	public String getSQLSelectRange(int limit, int offset) {
		// No range query is provided for this table.
		return null;
	}

	/**
	 * Does nothing for this table; rows are built only through getContentValues.
	 */
	@Override
	public void putContentValues(ContentValues values, Object data) {

	}

	/**
	 * Builds a query that returns one row holding the number of rows whose _id is not null.
	 */
	public String getSQLCount(){
	    StringBuilder sb = new StringBuilder();
	    sb.append("select count (");
	    sb.append(ID);
	    sb.append(") from ");
	    sb.append(TABLE_NAME);
	    sb.append(";");

	    return sb.toString();
	}

	/**
	 * @brief 指定したキーに該当するものを返す.
	 * @param categoryType カテゴリタイプ
	 * @param wearId       着こなしID
	 * @return SQL文字列
	 */
	public String getSQLSelect(final String categoryType, final Integer wearId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(TABLE_NAME);
		sb.append(" where (");
		sb.append(DbUtils.Search.generate(CATEGORY_TYPE, categoryType, 1));
		sb.append(" and ");
		// wearId is unboxed here, so a null wearId throws NullPointerException.
		sb.append(DbUtils.Search.generate(WEAR_ID, wearId.intValue(), 1));
		sb.append(");");

		return sb.toString();
	}

    /**
     * キーに該当するものを返す.
     *
     * @param key キー
     * @return SQL文字列
     */
    public String getSQLSelectByKey(final String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ");
        sb.append(TABLE_NAME);
        sb.append(" where (");
        sb.append(DbUtils.Search.generate(KEY, key, 1));
        sb.append(");");

        return sb.toString();
    }

	@Override
	public ContentValues getContentValues(Object... datas) {
		ContentValues values = new ContentValues();

		// Each UnlockDto writes the same keys, so the last one wins. Null fields are left out of
		// values rather than written as null.
		for (Object data : datas) {
			if (data instanceof UnlockDto) {
				UnlockDto dto = (UnlockDto) data;

				// カテゴリタイプ
				if (dto.categoryType != null) {
					values.put(CATEGORY_TYPE, dto.categoryType);
				}
				// 着こなしID
				if (dto.wearId != null) {
					values.put(WEAR_ID, dto.wearId);
				}
                // キー
				if (dto.categoryType != null && dto.wearId != null) {
                    // The key joins the two parts with no separator; for example, category "hat"
                    // and wear ID 12 give "hat12". It is written only when both parts are present.
                    StringBuilder keySb = new StringBuilder();
                    keySb.append(dto.categoryType);
                    keySb.append(dto.wearId);
					values.put(KEY, keySb.toString());
				}
                // 解除日時
				if (dto.unlockedAt != null) {
					values.put(UNLOCKED, dto.unlockedAt);
				}
                // 表示日時
                if (dto.displayedAt != null) {
                    values.put(DISPLAYED, dto.displayedAt);
                }
			}
		}

		return values;
	}

	/**
	 * @brief Cursorよりすべて取得.
	 * @param cursor カーソルオブジェクト
	 * @return UnlockDtoリスト
	 */
	public ArrayList<UnlockDto> convert(Cursor cursor) {
		ArrayList<UnlockDto> dtos = new ArrayList<UnlockDto>();

		// moveToNext starts from the cursor's current position. A fresh cursor therefore yields
		// every row, while a cursor that has already moved skips the rows before it.
		while (cursor.moveToNext()) {
			UnlockDto dto = new UnlockDto();
			int index = cursor.getColumnIndex(CATEGORY_TYPE);
			// A missing column leaves the matching DTO field at its default.
			if (0 <= index) {
				dto.categoryType = cursor.getString(index);
			}
			index = cursor.getColumnIndex(WEAR_ID);
			if (0 <= index) {
				dto.wearId = cursor.getInt(index);
			}
			index = cursor.getColumnIndex(KEY);
			if (0 <= index) {
				dto.key = cursor.getString(index);
			}
			index = cursor.getColumnIndex(UNLOCKED);
			if (0 <= index) {
				dto.unlockedAt = cursor.getLong(index);
			}
            index = cursor.getColumnIndex(DISPLAYED);
            if (0 <= index) {
                dto.displayedAt = cursor.getLong(index);
            }
			dtos.add(dto);
		}

		return dtos;
	}

    /**
     * 判定結果を取得.
     *
     * @param cursor
     * @return true... 解除済み、false... 未解除
     */
    public Boolean convertUnlocked(Cursor cursor) {
        // Reads only the first row; an empty cursor or a missing unlocked_at column gives false.
        Boolean unlock = false;

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(UNLOCKED);
            if (0 <= index) {
                // Any time above zero means unlocked, so the default 0 reads as false.
                unlock = 0 < cursor.getLong(index);
            }
        }

        return unlock;
    }

    /**
     * 判定結果を取得.
     *
     * @param cursor
     * @return true... 既に解除報酬を表示済み、false... 未表示
     */
    public Boolean convertDisplayed(Cursor cursor) {
        // Same rule as convertUnlocked, applied to displayed_at: only a first-row value above zero
        // gives true.
        Boolean disp = false;

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(DISPLAYED);
            if (0 <= index) {
                disp = 0 < cursor.getLong(index);
            }
        }

        return disp;
    }
}
