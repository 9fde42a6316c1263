/*
 * Holds one serializable area record of code, area name and prefecture name, with validity checked
 * on code and name and identity defined by the code alone.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

/**
 * エリアコードデータ
 *
 */
public class AreaData implements Serializable {
	/** ファイル名 */
	public static final String FILENAME = "Areadata.dat";
	
	private static final long serialVersionUID = -3963070424965452066L;
	
	/** エリアコード */
	public String area_code;
	
	/** エリア名 */
	public String area_name;
	
	/** 都道府県名 */
	public String pref_name;


	/** デフォルトコンストラクタ */
	public AreaData() {
		/* 処理なし */
	}

	/** コンストラクタ */
	public AreaData(String code, String area, String pref) {
		area_code = code;
		area_name = area;
		pref_name = pref;
	}

	/**
	 * Leaves pref_name unchanged; the three-argument overload below sets it after delegating here.
	 */
	public void setData(String code, String area) {
		area_code = code;
		area_name = area;
	}

	public void setData(String code, String area, String pref) {
		setData(code, area);
		pref_name = pref;
	}

	public String getAreaCode() {
		return area_code;
	}

	public String getAreaName() {
		return area_name;
	}

	/**
	 * エリア情報が有効かを返す
	 *
	 * @return エリア・コードが有効な情報の場合true,無効の場合false
	 */
	public boolean isEnable() {
		// A record counts as usable only when both code and name are non-null and non-empty;
		// pref_name is not checked.
		if ((area_code == null) || (area_name == null) ||
				(area_code.length() == 0) || (area_name.length() == 0)) {
			return false;

		}

		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AreaData))
			return false;

		AreaData a = (AreaData)o;

		// Equality compares area_code only, so two records with the same code but different names
		// are equal.
		return area_code.equals(a.area_code);
	}

	@Override
	public int hashCode() {
		// Hashes the code alone, matching equals, with 0 for a null code.
		return (area_code == null) ? 0 : area_code.hashCode();
	}
}
