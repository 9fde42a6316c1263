/*
 * Holds one daytime forecast as two weather strings, eleven Integer readings and four more
 * strings, and parcels them in exactly that sequence. The Parcel constructor reads the same
 * seventeen values in the same order, so adding, removing or moving a field means editing both
 * methods together. The synop pair of highs and lows is carried separately from high and low, each
 * in Celsius and Fahrenheit.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のdayを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto implements Parcelable {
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
	/** 最高気温（摂氏） */
	public Integer synop_high;
	/** 最高気温（華氏） */
	public Integer synop_high_f;
	/** 最低気温（摂氏） */
	public Integer synop_low;
	/** 最低気温（華氏） */
	public Integer synop_low_f;
	/** 着衣指数 */
	public Integer cloth;
	/** 降水確率（午前） */
	public Integer umbrella6_12;
	/** 降水確率（午後） */
	public Integer umbrella12_18;
	/** 服装についてのコメント */
	public String clothes_comment;
	/** 降水量 */
	public String precipitation;
	/** 湿度 */
	public String humidity;
	/** 風速 */
	public String wind_velocity;

	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.weather_code);
		dest.writeString(this.weather_name);
		// writeInt takes a primitive int, so each Integer field is unboxed here. All eleven must
		// be non-null before parceling, or a NullPointerException is thrown partway through, after
		// the two strings have already been written.
		dest.writeInt(this.high);
		dest.writeInt(this.high_f);
		dest.writeInt(this.low);
		dest.writeInt(this.low_f);
		dest.writeInt(this.synop_high);
		dest.writeInt(this.synop_high_f);
		dest.writeInt(this.synop_low);
		dest.writeInt(this.synop_low_f);
		dest.writeInt(this.cloth);
		dest.writeInt(this.umbrella6_12);
		dest.writeInt(this.umbrella12_18);
		dest.writeString(this.clothes_comment);
		dest.writeString(this.precipitation);
		dest.writeString(this.humidity);
		dest.writeString(this.wind_velocity);
	}

	public ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto(Parcel in) {
		this.weather_code = in.readString();
		this.weather_name = in.readString();
		// readInt always yields a number, so after a round trip none of the eleven Integer fields
		// is null, even though they are boxed types.
		this.high = in.readInt();
		this.high_f = in.readInt();
		this.low = in.readInt();
		this.low_f = in.readInt();
		this.synop_high = in.readInt();
		this.synop_high_f = in.readInt();
		this.synop_low = in.readInt();
		this.synop_low_f = in.readInt();
		this.cloth = in.readInt();
		this.umbrella6_12 = in.readInt();
		this.umbrella12_18 = in.readInt();
		// The four trailing strings may be null; writeString and readString carry null through
		// unchanged.
		this.clothes_comment = in.readString();
		this.precipitation = in.readString();
		this.humidity = in.readString();
		this.wind_velocity = in.readString();
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto>() {
		public ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherItemDayAndNightDayDto[size];
		}
	};

}
