/*
 * Carries a start and an end string through an Android Parcel, start first in both directions.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API返却データ「期間」
 *
 */
public class ApiResponseTermDto implements Parcelable{
	/** 開始 */
	public String start;
	/** 終了 */
	public String end;
	
	/**
	 * This is the only constructor, so an instance can be built only from parcel data; reads must
	 * stay start then end to match writeToParcel.
	 */
	public ApiResponseTermDto(Parcel in) {
		start = in.readString();
		end = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(start);
		dest.writeString(end);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTermDto> CREATOR = new Parcelable.Creator<ApiResponseTermDto>() {

		@Override
		public ApiResponseTermDto[] newArray(int size) {
			return new ApiResponseTermDto[size];
		}

		@Override
		public ApiResponseTermDto createFromParcel(Parcel in) {
			return new ApiResponseTermDto(in);
		}
	};
}
