/*
 * Flattens an image reference (a URL plus width and height) into a Parcel and rebuilds it from
 * one, so it can travel in Intents or saved state. The write and read sequences must stay in step,
 * field by field.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseTimeLineDataContentsImageDto extends ParcelableEx {

	public String url;
	public Integer width;
	public Integer height;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	public ApiResponseTimeLineDataContentsImageDto(Parcel in) {
		super();
		// The order is string, int, int, matching writeToParcel. Swapping width and height here
		// would silently exchange them, since both are ints.
		url = in.readString();
		width = in.readInt();
		height = in.readInt();
	}

	//--------------------------------------------------------------------------
	// Parcelable
	//--------------------------------------------------------------------------
	@Override
	public int describeContents() {
		// Returning 0 declares that the flattened contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkStr(url));
		dest.writeInt(checkInt(width));
		dest.writeInt(checkInt(height));
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsImageDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsImageDto>() {
		@Override
		public ApiResponseTimeLineDataContentsImageDto[] newArray(
				int size) {
			// The framework fills this array itself. Each slot starts out null.
			return new ApiResponseTimeLineDataContentsImageDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsImageDto createFromParcel(Parcel source) {
			return new ApiResponseTimeLineDataContentsImageDto(source);
		}
	};
}
