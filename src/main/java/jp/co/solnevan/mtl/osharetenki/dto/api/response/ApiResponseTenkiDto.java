/*
 * Outermost weather response wrapper whose only state is data, so parcelling it writes and reads
 * that one nested object, which in turn carries the result, weather and area layers.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API返却データ「天気」レスポンス
 *
 */
public class ApiResponseTenkiDto implements Parcelable {

	public ApiResponseTenkiDataDto data;
	
	public ApiResponseTenkiDto() {}
    public ApiResponseTenkiDto(Parcel in) {
		// Reads back whatever writeToParcel stored, including null.
		data = in.readParcelable(ApiResponseTenkiDataDto.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(data, flags);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTenkiDto> CREATOR = new Parcelable.Creator<ApiResponseTenkiDto>() {
		@Override
		public ApiResponseTenkiDto[] newArray(int size) {
			return new ApiResponseTenkiDto[size];
		}

		@Override
		public ApiResponseTenkiDto createFromParcel(Parcel in) {
			return new ApiResponseTenkiDto(in);
		}
	};
}
