/*
 * Top-level timeline response holding the Gson-exposed data block and an updatedAt timestamp,
 * which are parcelled in that order. The fields after the marker comment live only in memory,
 * because writeToParcel never writes them. An instance rebuilt through CREATOR therefore has
 * needRefresh, ga_json_hash and ga_date left null.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDto extends ParcelableEx {

	/**
	 * Lets callers and Gson create an empty instance with every field null.
	 */
	public ApiResponseTimeLineDto() {}
	public ApiResponseTimeLineDto(Parcel in) {
		data = in.readParcelable(ApiResponseTimeLineDataDto.class.getClassLoader());
		// readLong yields a primitive that is boxed, so updatedAt is never null after
		// unparcelling; the write side first passes it through checkLong.
		updatedAt = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(data, flags);
		dest.writeLong(checkLong((updatedAt)));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDto>() {
		@Override
		public ApiResponseTimeLineDto[] newArray(int size) {
			return new ApiResponseTimeLineDto[size];
		}
		@Override
		public ApiResponseTimeLineDto createFromParcel(Parcel source) {
			return new ApiResponseTimeLineDto(source);
		}
	};

	@Expose
	public ApiResponseTimeLineDataDto data;

	public Long updatedAt;

	// 以下Gson対象外/////////////////////////////////////////////////////////////////////
	public Boolean needRefresh;
	public String ga_json_hash;
	public String ga_date;
}
