/*
 * Groups the two key records, cf_key and s3_key, and moves them through a Parcel as nested
 * Parcelables. writeParcelable stores each object's class name ahead of its fields, and
 * readParcelable uses that name with the given class loader to find the class's CREATOR. A null
 * field round-trips as null. cf_key must stay first on both the read side and the write side.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApiResponseKeysInfoDataDto extends ApiResponseDataDto {

	/** cf_key */
	public ApiResponseKeysInfoDataCFKeyDto cf_key;
	/** s3_key */
	public ApiResponseKeysInfoDataS3KeyDto s3_key;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDataDto() {
		// Do nothing
	}

	/**
	 * Ctor
	 * 
	 */
	public ApiResponseKeysInfoDataDto(Parcel in) {
		// cf_key
		this.cf_key = (ApiResponseKeysInfoDataCFKeyDto) in.readParcelable(ApiResponseKeysInfoDataCFKeyDto.class.getClassLoader());
		// s3_key
		this.s3_key = (ApiResponseKeysInfoDataS3KeyDto) in.readParcelable(ApiResponseKeysInfoDataS3KeyDto.class.getClassLoader());
	}

	/**
	 * flags are passed on unchanged to each nested object's own writeToParcel. describeContents is
	 * not declared here and comes from ApiResponseDataDto.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// cf_key
		dest.writeParcelable(this.cf_key, flags);
		// s3_key
		dest.writeParcelable(this.s3_key, flags);
	}

	/**
	 * CREATOR
	 */
	public static final Parcelable.Creator<ApiResponseKeysInfoDataDto> CREATOR = new Parcelable.Creator<ApiResponseKeysInfoDataDto>() {

		@Override
		public ApiResponseKeysInfoDataDto[] newArray(int size) {
			return new ApiResponseKeysInfoDataDto[size];
		}

		@Override
		public ApiResponseKeysInfoDataDto createFromParcel(Parcel in) {
			return new ApiResponseKeysInfoDataDto(in);
		}
	};
}
