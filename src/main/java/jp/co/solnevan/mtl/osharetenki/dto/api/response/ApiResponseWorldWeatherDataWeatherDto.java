/*
 * Groups an update time string, one area object and a list of items, and parcels them in that
 * order. The string goes first, then the area as a self-describing parcelable, then the items as a
 * typed list without per-element class names.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 全世界の天気のweatherを格納するDTOクラス
 */
public class ApiResponseWorldWeatherDataWeatherDto implements Parcelable {
	/** 更新時刻 */
	public String updated;
	/** area */
	public ApiResponseWorldWeatherDataWeatherAreaDto area;
	/** item */
	public List<ApiResponseWorldWeatherDataWeatherItemDto> item;

	public ApiResponseWorldWeatherDataWeatherDto() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.updated);
		dest.writeParcelable(this.area, flags);
		// writeTypedList stores only a count and each element's contents, so reading needs the
		// element CREATOR; a null list is written as count -1.
		dest.writeTypedList(item);
	}

	public ApiResponseWorldWeatherDataWeatherDto(Parcel in) {
		this.updated = in.readString();
		this.area = in.readParcelable(ApiResponseWorldWeatherDataWeatherAreaDto.class
				.getClassLoader());
		// Rebuilds each element through the item class CREATOR; a -1 count yields a null list, not
		// an empty one.
		this.item = in.createTypedArrayList(ApiResponseWorldWeatherDataWeatherItemDto.CREATOR);
	}

	public static final Parcelable.Creator<ApiResponseWorldWeatherDataWeatherDto> CREATOR = new Parcelable.Creator<ApiResponseWorldWeatherDataWeatherDto>() {
		public ApiResponseWorldWeatherDataWeatherDto createFromParcel(
				Parcel source) {
			return new ApiResponseWorldWeatherDataWeatherDto(source);
		}

		public ApiResponseWorldWeatherDataWeatherDto[] newArray(int size) {
			return new ApiResponseWorldWeatherDataWeatherDto[size];
		}
	};
}
