/*
 * Holds seven string fields describing an area and moves them through a Parcel as a flat run of
 * strings, written and read in one fixed order: code, name, gmt, summer_time_start,
 * summer_time_end, summer_time, announced_date.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全世界の天気のareaを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherAreaDto implements Parcelable {
	/** エリアのコード */
	public String code;
	/** エリアの名前 */
	public String name;
	/** 標準時間 */
	public String gmt;
	/** サマータイム開始時間 */
	public String summer_time_start;
	/** サマータイム終了時間 */
	public String summer_time_end;
	/** summer時間 */
	public String summer_time;
	/** アナウンスされた時間 */
	public String announced_date;

	public ApiResponseWorldWeatherDataWeatherAreaDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any field may be null, because writeString records null and readString restores it, so
		// partly filled instances survive a round trip.
		dest.writeString(this.code);
		dest.writeString(this.name);
		dest.writeString(this.gmt);
		dest.writeString(this.summer_time_start);
		dest.writeString(this.summer_time_end);
		dest.writeString(this.summer_time);
		dest.writeString(this.announced_date);
	}

	/**
	 * Reads strictly in write order; swapping two lines here without swapping them in
	 * writeToParcel would put, for example, the gmt value into name, since every field is a String
	 * and nothing checks the order.
	 */
	public ApiResponseWorldWeatherDataWeatherAreaDto(Parcel in) {
		this.code = in.readString();
		this.name = in.readString();
		this.gmt = in.readString();
		this.summer_time_start = in.readString();
		this.summer_time_end = in.readString();
		this.summer_time = in.readString();
		this.announced_date = in.readString();
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherAreaDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherAreaDto>() {
		public ApiResponseWorldWeatherDataWeatherAreaDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherAreaDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherAreaDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherAreaDto[size];
		}
	};
}
