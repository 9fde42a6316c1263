/*
 * Wraps a single day-and-night forecast so that a list of these wrappers can be parceled as a
 * typed list. Its parcel form is just the nested object, written with its class name and read back
 * with that class's loader.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のitemを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherItemDto implements Parcelable {
	/** day_and_night */
	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDto day_and_night;

	public ApiResponseWorldWeatherDataWeatherItemDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null day_and_night is written as a null marker and read back as null.
		dest.writeParcelable(this.day_and_night, flags);
	}

	public ApiResponseWorldWeatherDataWeatherItemDto(Parcel in) {
		this.day_and_night = in.readParcelable(ApiResponseWorldWeatherDataWeatherItemDayAndNightDto.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDto>() {
		public ApiResponseWorldWeatherDataWeatherItemDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherItemDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherItemDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherItemDto[size];
		}
	};
}
