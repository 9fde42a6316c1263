/*
 * Middle layer of the weather reply: two strings plus the nested area, written and read in the
 * order updated, today, area, with the area handled by ApiResponseTenkiDataWeatherAreaDto's own
 * writeToParcel and CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API返却データ「天気」関連
 *
 */
public class ApiResponseTenkiDataWeatherDto implements Parcelable {
	
	public String updated;
	public String today;
	public ApiResponseTenkiDataWeatherAreaDto area;
	
	/**
	 * コンストラクタ
	 */
	public ApiResponseTenkiDataWeatherDto() {}
    public ApiResponseTenkiDataWeatherDto(Parcel in) {
		updated = in.readString();
		today = in.readString();
		// The area type's class loader lets readParcelable locate its CREATOR; a null area
		// round-trips as null.
		area = in.readParcelable(ApiResponseTenkiDataWeatherAreaDto.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(updated);
		dest.writeString(today);
		dest.writeParcelable(area, flags);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTenkiDataWeatherDto> CREATOR = new Parcelable.Creator<ApiResponseTenkiDataWeatherDto>() {
		@Override
		public ApiResponseTenkiDataWeatherDto[] newArray(int size) {
			return new ApiResponseTenkiDataWeatherDto[size];
		}

		@Override
		public ApiResponseTenkiDataWeatherDto createFromParcel(Parcel in) {
			return new ApiResponseTenkiDataWeatherDto(in);
		}
	};
}
