/*
 * Carries an area's code, name, district codes and announcement date as five strings through an
 * Android Parcel; the Parcel constructor and writeToParcel must keep one field order, because
 * Parcel stores values by position rather than by name.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * API返却データ「エリア」関連
 *
 */
public class ApiResponseTenkiDataWeatherAreaDto implements Parcelable {
	
	public String code;
	public String name;
	public String district_code;
	public String temp_district_code;
	public String announced_date;
	
	/**
	 * コンストラクタ
	 */
	public ApiResponseTenkiDataWeatherAreaDto() {}
    public ApiResponseTenkiDataWeatherAreaDto(Parcel in) {
		// Reads in the exact order writeToParcel writes: code, name, district_code,
		// temp_district_code, announced_date. Adding a field to one list but not the other shifts
		// every later value.
		code = in.readString();
		name = in.readString();
		district_code = in.readString();
		temp_district_code = in.readString();
		announced_date = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(district_code);
		dest.writeString(temp_district_code);
		dest.writeString(announced_date);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTenkiDataWeatherAreaDto> CREATOR = new Parcelable.Creator<ApiResponseTenkiDataWeatherAreaDto>() {
		@Override
		public ApiResponseTenkiDataWeatherAreaDto[] newArray(int size) {
			return new ApiResponseTenkiDataWeatherAreaDto[size];
		}

		@Override
		public ApiResponseTenkiDataWeatherAreaDto createFromParcel(Parcel in) {
			return new ApiResponseTenkiDataWeatherAreaDto(in);
		}
	};
}
