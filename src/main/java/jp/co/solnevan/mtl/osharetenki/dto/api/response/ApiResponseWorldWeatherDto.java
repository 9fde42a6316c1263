/*
 * Top-level container for the world weather response. Parceling it writes the single data object,
 * which in turn writes the result code and the nested weather tree, so this one writeParcelable
 * call serializes the entire response.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 世界の天気情報をとるAPIにリクエストした際にレスポンスの入る大元となるDTOクラス
 */
public class ApiResponseWorldWeatherDto implements Parcelable {

	/** dataの中に天気情報の全ての情報を格納 */
	public ApiResponseWorldWeatherDataDto data;

	public ApiResponseWorldWeatherDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.data, flags);
	}

	/**
	 * Rebuilds the whole tree by handing the read to the data class's CREATOR, found through its
	 * class loader.
	 */
	public ApiResponseWorldWeatherDto(Parcel in) {
		this.data = in.readParcelable(ApiResponseWorldWeatherDataDto.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDto>() {
		public ApiResponseWorldWeatherDto createFromParcel(Parcel source) {
			return new ApiResponseWorldWeatherDto(source);
		}

		public ApiResponseWorldWeatherDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDto[size];
		}
	};
}
