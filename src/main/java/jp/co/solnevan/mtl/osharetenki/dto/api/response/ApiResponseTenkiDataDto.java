/*
 * Holds the result code and weather block of a weather API reply and carries them across an
 * Android Parcel, with CREATOR rebuilding an instance by reading the fields in the same order
 * writeToParcel wrote them.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API返却データ「天気」関連
 *
 */
public class ApiResponseTenkiDataDto implements Parcelable {
	
	public int result;
	public ApiResponseTenkiDataWeatherDto weather;
	
	public ApiResponseTenkiDataDto(){}
    public ApiResponseTenkiDataDto(Parcel in) {
		result = in.readInt();
		// The nested class's loader lets readParcelable find ApiResponseTenkiDataWeatherDto's
		// CREATOR, and a null weather written by writeParcelable reads back as null.
		weather = in.readParcelable(ApiResponseTenkiDataWeatherDto.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(result);
		dest.writeParcelable(weather, flags);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTenkiDataDto> CREATOR = new Parcelable.Creator<ApiResponseTenkiDataDto>() {
		@Override
		public ApiResponseTenkiDataDto[] newArray(int size) {
			return new ApiResponseTenkiDataDto[size];
		}

		@Override
		public ApiResponseTenkiDataDto createFromParcel(Parcel in) {
			return new ApiResponseTenkiDataDto(in);
		}
	};
}
