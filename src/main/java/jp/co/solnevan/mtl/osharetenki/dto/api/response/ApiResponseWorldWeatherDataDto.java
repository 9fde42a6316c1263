/*
 * Carries a numeric result code and one nested weather object through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: the int
 * first, then the nested parcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のdataを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataDto implements Parcelable {

	/** ステータスコード */
	public int result;
	/** 天気情報 */
	public ApiResponseWorldWeatherDataWeatherDto weather;

	/**
	 * The empty constructor leaves result at 0 and weather null, for code that fills the fields
	 * directly.
	 */
	public ApiResponseWorldWeatherDataDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.result);
		dest.writeParcelable(this.weather, flags);
	}

	public ApiResponseWorldWeatherDataDto(Parcel in) {
		this.result = in.readInt();
		this.weather = in.readParcelable(ApiResponseTenkiDataWeatherDto.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataDto>() {
		public ApiResponseWorldWeatherDataDto createFromParcel(Parcel source) {
			return new ApiResponseWorldWeatherDataDto(source);
		}

		public ApiResponseWorldWeatherDataDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataDto[size];
		}
	};

}
