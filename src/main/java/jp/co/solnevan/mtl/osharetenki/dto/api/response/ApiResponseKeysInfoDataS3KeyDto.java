/*
 * Holds the three strings updated_at, access_key and secret_access_key and moves them through an
 * Android Parcel. The Parcel constructor reads them in exactly the order that writeToParcel writes
 * them, so any added field must go in the same place in both methods. ApiResponseKeysInfoDataDto
 * rebuilds its s3_key through CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseKeysInfoDataS3KeyDto implements Parcelable {

	/** updated_at */
	public String updated_at;
	/** access_key */
	public String access_key;
	/** secret_access_key */
	public String secret_access_key;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDataS3KeyDto(Parcel in) {
		// updated_at
		this.updated_at = in.readString();
		// access_key
		this.access_key = in.readString();
		// secret_access_key
		this.secret_access_key = in.readString();
	}

	/**
	 * The write order updated_at, access_key, secret_access_key is the order the Parcel
	 * constructor expects, and a null string stays null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// updated_at
		dest.writeString(this.updated_at);
		// access_key
		dest.writeString(this.access_key);
		// secret_access_key
		dest.writeString(this.secret_access_key);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * CREATOR
	 */
	public static final Creator<ApiResponseKeysInfoDataS3KeyDto> CREATOR = new Creator<ApiResponseKeysInfoDataS3KeyDto>() {

		@Override
		public ApiResponseKeysInfoDataS3KeyDto[] newArray(int size) {
			return new ApiResponseKeysInfoDataS3KeyDto[size];
		}

		@Override
		public ApiResponseKeysInfoDataS3KeyDto createFromParcel(Parcel in) {
			return new ApiResponseKeysInfoDataS3KeyDto(in);
		}
	};
}
