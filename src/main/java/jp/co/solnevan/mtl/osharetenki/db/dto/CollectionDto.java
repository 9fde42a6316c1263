/*
 * Public-field holder for one collection entry's category, wear id, lock state and date strings.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

/**
 * お洒落手帳DB用のデータ格納クラス
 */
public class CollectionDto {

	public String categoryType;
	public Integer wearId;
	/**
	 * ロック種別（1 -> ロック解除済み）
	 */
	public Integer lockType;
	public String start;
	public String end;
	public String updated;
	public String deleted;
	/**
	 * Primitive, so an unset value reads as false rather than null.
	 */
	public boolean isUnlocked;
	
	
	
}
