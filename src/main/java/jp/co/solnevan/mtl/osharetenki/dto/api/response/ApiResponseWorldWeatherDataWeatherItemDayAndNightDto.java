/*
 * Describes one forecast day as an index, a date string and a day-of-week number, plus nested
 * daytime and nighttime objects. It parcels index, date and dayofweek, then day and night as
 * self-describing parcelables, and the Parcel constructor reads them back in that same order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のdayAndNightを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherItemDayAndNightDto implements Parcelable {
	/** インデックス */
	public Integer index;
	/** 対象日付 */
	public String date;
	/** 曜日 */
	public Integer dayofweek;
	/** day */
	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto day;
	/** night */
	public ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto night;

	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// index and dayofweek are unboxed by writeInt, so both must be non-null; after reading
		// they are always set.
		dest.writeInt(this.index);
		dest.writeString(this.date);
		dest.writeInt(this.dayofweek);
		// writeParcelable stores the class name before the contents, so a null day or night is
		// written as a marker and comes back null.
		dest.writeParcelable(this.day, flags);
		dest.writeParcelable(this.night, flags);
	}

	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDto(Parcel in) {
		this.index = in.readInt();
		this.date = in.readString();
		this.dayofweek = in.readInt();
		// Each nested read passes that class's loader so the stored class name can be resolved to
		// its CREATOR.
		this.day = in.readParcelable(ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto.class
				.getClassLoader());
		this.night = in.readParcelable(ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightDto>() {
		public ApiResponseWorldWeatherDataWeatherItemDayAndNightDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherItemDayAndNightDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightDto[size];
		}
	};
}
