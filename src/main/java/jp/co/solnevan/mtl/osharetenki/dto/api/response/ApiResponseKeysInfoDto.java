/*
 * Top-level wrapper for the keys response that holds one ApiResponseKeysInfoDataDto in data.
 * Parcelling recurses: writeToParcel hands data to writeParcelable, which writes both key records
 * in turn. The Parcel constructor restores data through that class's CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseKeysInfoDto implements Parcelable {

	/** data */
	public ApiResponseKeysInfoDataDto data;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDto() {
		// Do nothing
	}

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDto(Parcel in) {
		// data
		this.data = (ApiResponseKeysInfoDataDto) in.readParcelable(ApiResponseKeysInfoDataDto.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null data is written as a null marker, and the Parcel constructor then reads data back as
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// data
		dest.writeParcelable(this.data, flags);
	}

	/**
	 * CREATOR
	 */
	public static final Creator<ApiResponseKeysInfoDto> CREATOR = new Creator<ApiResponseKeysInfoDto>() {

		@Override
		public ApiResponseKeysInfoDto[] newArray(int size) {
			return new ApiResponseKeysInfoDto[size];
		}

		@Override
		public ApiResponseKeysInfoDto createFromParcel(Parcel in) {
			return new ApiResponseKeysInfoDto(in);
		}
	};
}
