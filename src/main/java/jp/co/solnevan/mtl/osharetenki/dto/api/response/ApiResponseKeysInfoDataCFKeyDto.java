/*
 * Holds the three strings updated_at, key_pair_id and private_key and moves them through an
 * Android Parcel. The Parcel constructor reads the strings in the same order that writeToParcel
 * writes them, so the two methods must change together. ApiResponseKeysInfoDataDto rebuilds its
 * cf_key through CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only constructor takes a Parcel, so code that builds an instance directly must have a Parcel
 * to read from.
 */
public class ApiResponseKeysInfoDataCFKeyDto implements Parcelable {

	/** updated_at */
	public String updated_at;
	/** key_pair_id */
	public String key_pair_id;
	/** private_key */
	public String private_key;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDataCFKeyDto(Parcel in) {
		// updated_at
		this.updated_at = in.readString();
		// key_pair_id
		this.key_pair_id = in.readString();
		// private_key
		this.private_key = in.readString();
	}

	/**
	 * Strings go out as updated_at, key_pair_id, private_key. A null field is written as null and
	 * read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// updated_at
		dest.writeString(this.updated_at);
		// key_pair_id
		dest.writeString(this.key_pair_id);
		// private_key
		dest.writeString(this.private_key);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * CREATOR
	 */
	public static final Creator<ApiResponseKeysInfoDataCFKeyDto> CREATOR = new Creator<ApiResponseKeysInfoDataCFKeyDto>() {

		@Override
		public ApiResponseKeysInfoDataCFKeyDto[] newArray(int size) {
			return new ApiResponseKeysInfoDataCFKeyDto[size];
		}

		@Override
		public ApiResponseKeysInfoDataCFKeyDto createFromParcel(Parcel in) {
			return new ApiResponseKeysInfoDataCFKeyDto(in);
		}
	};
}
