package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のnightを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto implements Parcelable {
	/** 天気コード(文字列) */
	public String weather_code;
	/** 天気名(文字列) */
	public String weather_name;
	/** 最高気温（摂氏） */
	public Integer high;
	/** 最高気温（華氏） */
	public Integer high_f;
	/** 最低気温（摂氏） */
	public Integer low;
	/** 最低気温（華氏） */
	public Integer low_f;
	/** 着衣指数 */
	public Integer cloth;
	/** 降水確率 */
	public Integer umbrella18_24;
	/** 着衣についてのコメント */
	public String clothes_comment;
	/** 降水量 */
	public String precipitation;
	/** 湿度 */
	public String humidity;
	/** 風速 */
	public String wind_velocity;

	public ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.weather_code);
		dest.writeString(this.weather_name);
		// The six Integer fields are written as values, so a null one is kept as null.
		dest.writeValue(this.high);
		dest.writeValue(this.high_f);
		dest.writeValue(this.low);
		dest.writeValue(this.low_f);
		dest.writeValue(this.cloth);
		dest.writeValue(this.umbrella18_24);
		dest.writeString(this.clothes_comment);
		dest.writeString(this.precipitation);
		dest.writeString(this.humidity);
		dest.writeString(this.wind_velocity);
	}

	/**
	 * Mirrors writeToParcel: two strings, six Integer values, then four strings. Unlike the day DTO, there
	 * are no synop fields and only a single umbrella18_24, so the two classes cannot share a
	 * parcel layout.
	 */
	public ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto(Parcel in) {
		this.weather_code = in.readString();
		this.weather_name = in.readString();
		// Reads Integer values, so a field that was null before parceling is null again.
		this.high = (Integer) in.readValue(Integer.class.getClassLoader());
		this.high_f = (Integer) in.readValue(Integer.class.getClassLoader());
		this.low = (Integer) in.readValue(Integer.class.getClassLoader());
		this.low_f = (Integer) in.readValue(Integer.class.getClassLoader());
		this.cloth = (Integer) in.readValue(Integer.class.getClassLoader());
		this.umbrella18_24 = (Integer) in.readValue(Integer.class.getClassLoader());
		this.clothes_comment = in.readString();
		this.precipitation = in.readString();
		this.humidity = in.readString();
		this.wind_velocity = in.readString();
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto>() {
		public ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightNightDto[size];
		}
	};
}
