/*
 * Builds the SQL text fragments that this app's database code passes to queries, and converts
 * values to and from their stored forms. combine joins values with DELIMITER, and split or
 * splitToArrayList reverse it, mapping the text "null" back to a null entry; a value that itself
 * contains a comma does not survive that round trip. The nested Search, Sort and Limit classes
 * each turn a column name and a mode constant into a WHERE, ORDER BY or LIMIT string. Only the
 * search values are quoted with DatabaseUtils.sqlEscapeString; column names are inserted exactly
 * as given. The JSON helpers store a JSONObject as UTF-8 bytes and read it back.
 */
package jp.co.solnevan.mtl.osharetenki.db.util;

import android.database.DatabaseUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DB関連のユーティリティクラス.
 */
public class DbUtils {
	public static final String TAG = DbUtils.class.getSimpleName();
	/**
	 * Separator shared by every combine method and both split methods. Changing it changes the
	 * stored format, so text written with the old separator would no longer split.
	 */
	public static final String DELIMITER = ",";

	/**
	 * 複数の文字列を連結します.
	 * @param strings 複数の文字列
	 * @return 文字列
	 */
	public static String combine(String[] strings) {
		// A null array gives null, and an empty array gives the empty string.
		if (strings == null) return null;

		String stringsText = "";
		for (String s : strings) {
			// Each value gets the separator in front of it, and a null element becomes the text
			// "null", which split turns back into null. For {"a", null} this builds ",a,null".
			stringsText += DELIMITER + s;
		}

		// replaceFirst takes a regular expression, but a comma has no special meaning there. Only
		// the leading separator is removed, so ",a,null" becomes "a,null".
		return stringsText.replaceFirst(DELIMITER, "");
	}

	/**
	 * 文字列リストを連結します.
	 * @param strings 文字列リスト
	 * @return 文字列
	 */
	public static String combine(ArrayList<String> strings) {
		// Joins the same way as the array form: a null list gives null and an empty list gives the
		// empty string.
		if (strings == null) return null;

		String stringsText = "";
		for (String s : strings) {
			stringsText += DELIMITER + s;
		}

		return stringsText.replaceFirst(DELIMITER, "");
	}

	/**
	 * JSON文字列配列を連結します.
	 * @param jsonstrings JSON文字列配列
	 * @return 文字列
	 */
	public static String combine(JSONArray jsonstrings) {
		if (jsonstrings == null) return null;

		String stringsText = "";
		for (int i = 0; i < jsonstrings.length(); i++) {
			// An entry whose read throws JSONException is left out instead of ending the join, so
			// the result can hold fewer values than the array.
			try {
				String s = jsonstrings.getString(i);
				// A null read becomes the text "null", which split maps back to null.
				if (s == null) {
					s = "null";
				}
				stringsText += DELIMITER + s;
			} catch (JSONException e) {
				// 追加しない
			}
		}

		return stringsText.replaceFirst(DELIMITER, "");
	}

	/**
	 * 文字列を分解します。
	 * 文字列に文字列"null"が含まれていた場合 null に変換されます。
	 * @param stringsText 文字列
	 * @return 文字列配列
	 */
	public static String[] split(String stringsText) {
		if (stringsText == null) return null;

		// String.split drops trailing empty strings. So "a,b," gives two entries, "a,,b" keeps the
		// empty middle entry, and "" gives one empty entry.
		String[] strings = stringsText.split(DELIMITER);

		for (int i = 0; i < strings.length; i++) {
			// Only an entry exactly equal to "null" becomes null; "NULL" or " null" stay as text.
			if (strings[i].equals("null")) {
				strings[i] = null;
			}
		}

		return strings;
	}

	/**
	 * 文字列をリストに変換
	 * @param stringsText 文字列
	 * @return 文字列リスト
	 */
	public static ArrayList<String> splitToArrayList(String stringsText) {
		// Unlike split, a null input gives an empty list rather than null.
		ArrayList<String> strings = new ArrayList<String>();

		if (stringsText != null) {
			String[] strings2 = stringsText.split(DELIMITER);

			for (int i = 0; i < strings2.length; i++) {
				if (strings2[i].equals("null")) {
					strings2[i] = null;
				}
				strings.add(strings2[i]);
			}
		}
		return strings;
	}

	/**
	 * 条件文字列を生成する関連クラス
	 */
	public static class Search {
		// 完全一致
		public static final int EQUAL = 1;
		// 完全不一致
		public static final int NOT_EQUAL = 2;
		// 部分一致
		public static final int PARTS = 11;
		// 部分不一致
		public static final int NOT_PARTS = 12;
		// 最初に一致
		public static final int PREFIX = 13;
		// 最後に一致
		public static final int SUFFIX = 14;

		// 大なり
		public static final int GREATER_THAN = 21;
		// 以上
		public static final int GREATER_EQUAL = 22;
		// 小なり
		public static final int LESS_THAN = 23;
		// 以下
		public static final int LESS_EQUAL = 24;

		/**
		 * 列名、文字列と状態を渡し、条件文字列を生成します.
		 * @param column 列名
		 * @param search 文字列
		 * @param state 状態
		 * @return 条件文字列
		 */
		public static String generate(String column, String search, int state) {
			// Quotes the whole search value with sqlEscapeString, so "ab" with PARTS gives name
			// like '%ab%'. A % or _ inside search is not escaped and still acts as a LIKE
			// wildcard.
			String string = null;
			switch(state) {
			case EQUAL:
				string = column + " = " + DatabaseUtils.sqlEscapeString(search);
				break;
			case NOT_EQUAL:
				string = column + " <> " + DatabaseUtils.sqlEscapeString(search);
				break;
			case PARTS:
				string = column + " like " + DatabaseUtils.sqlEscapeString("%" + search + "%");
				break;
			case NOT_PARTS:
				string = column + " not like " + DatabaseUtils.sqlEscapeString("%" + search + "%");
				break;
			case PREFIX:
				string = column + " like " + DatabaseUtils.sqlEscapeString(search + "%");
				break;
			case SUFFIX:
				string = column + " like " + DatabaseUtils.sqlEscapeString("%" + search);
				break;
			// Any state not handled above, including the numeric comparison constants, falls back
			// to equality.
			default:
				string = column + " = " + DatabaseUtils.sqlEscapeString(search);
			}
			return string;
		}

		/**
		 * 列名、数値と状態を渡し、条件文字列を生成します.
		 * @param column 列名
		 * @param search 数値
		 * @param state 状態
		 * @return 条件文字列
		 */
		public static String generate(String column, long search, int state) {
			// The number is turned into text and quoted, so GREATER_THAN with 5 gives age > '5'.
			String string = null;
			switch(state) {
			case EQUAL:
				string = column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			case NOT_EQUAL:
				string = column + " <> " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			case GREATER_THAN:
				string = column + " > " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			case GREATER_EQUAL:
				string = column + " >= " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			case LESS_THAN:
				string = column + " < " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			case LESS_EQUAL:
				string = column + " <= " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
				break;
			// PARTS, PREFIX and the other text-only states fall back to equality here.
			default:
				string = column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(search));
			}
			return string;
		}

		/**
		 * 列名と数値範囲を渡し、条件文字列を生成します.
		 * @param column 列名
		 * @param search1 数値範囲
		 * @param search2 数値範囲
		 * @return 条件文字列
		 */
		public static String generate(String column, long search1, long search2) {
			long from = search1;
			long to = search2;
			// Bounds given in reverse are swapped so that between always gets the lower bound
			// first: (t, 10, 3) gives t between '3' and '10'. Both bounds are inclusive.
			if (from > to) {
				from = search2;
				to = search1;
			}
			String string = column + " between "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(from))
							+ " and "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(to));
			return string;
		}

		/**
		 * 列名とNULLかを渡し、条件文字列を生成します.
		 * @param column 列名
		 * @param isNull NULLフラグ
		 * @return 条件文字列
		 */
		public static String generate(String column, boolean isNull) {
			String string = null;
			if (isNull) {
				string = column + " is null";
			} else {
				string = column + " is not null";
			}
			return string;
		}

		/**
		 * 列名、複数文字列を渡し、条件文字列を生成します.
		 * @param columns 列名
		 * @param searches 複数文字列
		 * @return 条件文字列
		 */
		public static String generate(String[] searches, String... columns) {
			String string = "";
			// Each search term becomes a parenthesised OR of LIKE tests over all the columns, and
			// these groups are joined by AND. Terms {"a","b"} over columns x and y give (x like
			// '%a%' or y like '%a%') and (x like '%b%' or y like '%b%'). Empty terms are skipped,
			// and a null term or null array throws NullPointerException.
			for (String s : searches) {
				if (s.length() == 0) continue;

				String string2 = "";
				for (String column2 : columns) {
					string2 += " or " + column2 + " like "
							+ DatabaseUtils.sqlEscapeString("%" + s + "%");
				}
				// Removing the first " or " strips the separator at the front of string2. The
				// return does the same with " and " for the whole result, so if every term is
				// empty the result is the empty string.
				string += " and (" + string2.replaceFirst(" or ", "") + ")";
			}
			return string.replaceFirst(" and ", "");
		}
	}

	/**
	 * 並び替え文字列を生成する関連クラス
	 */
	public static class Sort {
		// 新しい順
		public static final int NEW = 1;
		// 古い順
		public static final int OLD = 2;
		// 昇順
		public static final int ASCENDING = 3;
		// 降順
		public static final int DESCENDING = 4;
		// 空で無い順
		public static final int NOT_EMPTY = 5;
		// NULL以外
		public static final int NOT_NULL = 6;

		/**
		 * 列名と状態を渡し、並び替え文字列を生成します.
		 * 	 NEW					- 新しい順
		 * 	 OLD					- 古い順
		 * @param column 列名
		 * @param mode 状態
		 * @return 並び替え文字列
		 */
		public static String generate(String column, int mode) {
			String string = "";
			// NEW and DESCENDING both give DESC, OLD and ASCENDING both give ASC, and an unknown
			// mode gives ASC.
			switch (mode) {
			case NEW:
				string = column + " DESC";
				break;
			case OLD:
				string = column + " ASC";
				break;
			case DESCENDING:
				string = column + " DESC";
				break;
			case ASCENDING:
				string = column + " ASC";
				break;
			case NOT_EMPTY:
				// The case expression is 1 for the empty string and 0 otherwise, so under an
				// ascending sort non-empty rows come first. NULL is not '' under IS, so NULL rows
				// also sort with the non-empty ones; NOT_NULL works the same way for NULL.
				string = "case when " + column + " is '' then 1 else 0 end";
				break;
			case NOT_NULL:
				string = "case when " + column + " is null then 1 else 0 end";
				break;
			default:
				string = column + " ASC";
			}

			return string;
		}

		/**
		 * 列名配列と状態を渡し、並び替え文字列を生成します.
		 * 	 NEW					- 新しい順
		 * 	 OLD					- 古い順
		 * @param columns 列名配列
		 * @param mode 状態
		 * @return 並び替え文字列
		 */
		public static String generate(String[] columns, int mode) {
			String string = "";
			// The same mode applies to every column, and the terms are comma-joined in array
			// order. An empty array gives the empty string.
			for (String column : columns) {
				switch (mode) {
				case NEW:
					string += "," + column + " DESC";
					break;
				case OLD:
					string += "," + column + " ASC";
					break;
				case DESCENDING:
					string += "," + column + " DESC";
					break;
				case ASCENDING:
					string += "," + column + " ASC";
					break;
				case NOT_EMPTY:
					string += ",case when " + column + " is '' then 1 else 0 end";
					break;
				case NOT_NULL:
					string += ",case when " + column + " is null then 1 else 0 end";
					break;
				default:
					string += "," + column + " ASC";
				}
			}

			return string.replaceFirst(",", "");
		}
	}

	/**
	 * リミット文字列を生成する関連クラス
	 */
	public static class Limit {
		/**
		 * リミット文字列を生成します.
		 * @param start 開始番号
		 * @param count 行数
		 * @return リミット文字列
		 */
		public static String generate(int start, int count) {
			// Gives "start,count" in SQLite's offset,count form, so (20, 10) gives "20,10". A
			// count of 0 becomes -1, which SQLite treats as no upper bound: (5, 0) gives "5,-1"
			// and returns every row after the first five.
			return (start + "" + (count != 0 ? "," + count : ",-1"));
		}
	}

	/**
	 * カラムをバイト配列に変換
	 */
	public static byte[] JSONObjectToByteArray(JSONObject jsonObject) {
		try {
			// A null jsonObject throws NullPointerException. Every Java platform must support
			// UTF-8, so the catch branch is not expected to run.
			return jsonObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * バイト配列をカラムに変換
	 */
	public static JSONObject byteArrayToJSONObject(byte[] byteArray) {
		// Null input and bytes that do not parse as a JSON object both give null, so a caller
		// cannot tell them apart from the result.
		if (byteArray == null) {
			return null;
		}
		try {
			return new JSONObject(new String(byteArray, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Joins the two names with a space. The last name comes first when the default locale equals
	 * Locale.JAPANESE or Locale.JAPAN, and the first name comes first otherwise. A
	 * Japanese-language locale with a different country or variant fails equals and gets
	 * first-name order, and a null name appears as the text "null".
	 */
	public static String getFullname(String firstname, String lastname) {
		String name = "";
		if (Locale.getDefault().equals(Locale.JAPANESE) ||
			Locale.getDefault().equals(Locale.JAPAN)) {

			name = lastname + " " + firstname;
		} else {
			name = firstname + " " + lastname;
		}
		return name;
	}
}
