/*
 * Holds the list of popups for the popups response and moves it through a Parcel as a typed list.
 * The elements are rebuilt with ApiResponsePopupsDataPopupsDto.CREATOR, so that class must keep a
 * public static CREATOR. describeContents is inherited from ApiResponseDataDto.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponsePopupsDataDto extends ApiResponseDataDto {

	/** popups */
	public List<ApiResponsePopupsDataPopupsDto> popups;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponsePopupsDataDto() {
		// Do nothing
	}

	/**
	 * Ctor
	 * 
	 */
	public ApiResponsePopupsDataDto(Parcel in) {
		// popups
		this.popups = in.createTypedArrayList(ApiResponsePopupsDataPopupsDto.CREATOR);
	}

	/**
	 * writeTypedList writes a null popups as length -1, and it writes each element without its
	 * class name.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// popups
		dest.writeTypedList(this.popups);
	}

	/**
	 * CREATOR
	 */
	public static final Parcelable.Creator<ApiResponsePopupsDataDto> CREATOR = new Parcelable.Creator<ApiResponsePopupsDataDto>() {

		@Override
		public ApiResponsePopupsDataDto[] newArray(int size) {
			return new ApiResponsePopupsDataDto[size];
		}

		@Override
		public ApiResponsePopupsDataDto createFromParcel(Parcel in) {
			return new ApiResponsePopupsDataDto(in);
		}
	};
}
