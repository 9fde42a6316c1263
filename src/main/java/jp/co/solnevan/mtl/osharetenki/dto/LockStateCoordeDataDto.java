/*
 * Records, for each wear item, whether its coordinate is locked and under which category it is
 * shown, and parcels that record for Android. The four- and three-argument constructors delegate
 * to the five-argument one. They fill category_id with -1, and the three-argument form also sets
 * package_name to null. writeToParcel and the Parcel constructor share one field order:
 * package_name, wear_id, category_id, category_type, state_lock.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * おしゃれてんき上で表示するwear画面のコーデをロックしているかどうか、
 * どのカテゴリ上で操作しているのか、を管理するためのDTO
 * 
 *
 */
public class LockStateCoordeDataDto implements Parcelable {

	public String package_name;

	public Integer wear_id;

	public String category_type;

	public Integer state_lock;

	public Integer category_id;

	/**
	 * 初期状態で呼ぶコンストラクタ
	 * 
	 * @param packageName
	 *            パッケージ名
	 * @param wearDetailId
	 *            コーディネートセットに所属するwearデータ
	 * @param categoryType
	 *            現在表示中のカテゴリタイプ
	 * @param stateLock
	 *            現在の状態
	 */
	public LockStateCoordeDataDto(String packageName, int wearDetailId,
			String categoryType, int stateLock) {
		this(packageName, wearDetailId, -1, categoryType, stateLock);
	}

	public LockStateCoordeDataDto(int wearDetailId, String categoryType,
			int stateLock) {
		this(null, wearDetailId, -1, categoryType, stateLock);
	}

	public LockStateCoordeDataDto(String packageName, int wearId,
			int categoryId, String categoryType, int stateLock) {
		super();
		this.package_name = packageName;
		this.wear_id = wearId;
		this.category_id = categoryId;
		this.category_type = categoryType;
		this.state_lock = stateLock;
	}

	public LockStateCoordeDataDto() {
	}

	/**
	 * Sets only package_name, so wear_id, category_id and state_lock stay null and the object
	 * cannot be written to a Parcel until they are set.
	 */
	public LockStateCoordeDataDto(String packageName) {
		super();
		this.package_name = packageName;
	}

	public LockStateCoordeDataDto(Parcel in) {
		super();
		this.package_name = in.readString();
		this.wear_id = in.readInt();
		this.category_id = in.readInt();
		this.category_type = in.readString();
		this.state_lock = in.readInt();
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<LockStateCoordeDataDto> CREATOR = new Creator<LockStateCoordeDataDto>() {

		@Override
		public LockStateCoordeDataDto[] newArray(int size) {
			return new LockStateCoordeDataDto[size];
		}

		@Override
		public LockStateCoordeDataDto createFromParcel(Parcel source) {
			return new LockStateCoordeDataDto(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.package_name);
		dest.writeInt(this.wear_id);
		dest.writeInt(this.category_id);
		dest.writeString(this.category_type);
		dest.writeInt(this.state_lock);
	}

	/**
	 * Lock state values passed as stateLock, which are parcelled as plain ints through state_lock.
	 */
	public static final class StateLock {
		public static final int LOCKED = 0;
		public static final int UNLOCKED = 1;
		public static final int DEFAULT = 2;
	}
}
