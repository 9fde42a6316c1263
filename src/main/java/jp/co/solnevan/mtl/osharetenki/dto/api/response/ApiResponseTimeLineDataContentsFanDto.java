/*
 * Carries a numbered, titled timeline entry across Android component boundaries by flattening it
 * into a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseTimeLineDataContentsFanDto extends ParcelableEx {

	public Integer number;
	public String title;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	public ApiResponseTimeLineDataContentsFanDto(Parcel in) {
		super();
		// Fields are read in the order writeToParcel writes them: the int first, then the string.
		// readInt returns a primitive that is boxed, so number is never null after unparceling.
		number = in.readInt();
		title = in.readString();
	}

	//--------------------------------------------------------------------------
	// Parcelable
	//--------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(checkInt(number));
		dest.writeString(checkStr(title));
	}

	/**
	 * Android finds this static field by name to rebuild instances. createFromParcel delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsFanDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsFanDto>() {
		@Override
		public ApiResponseTimeLineDataContentsFanDto[] newArray(
				int size) {
			return new ApiResponseTimeLineDataContentsFanDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsFanDto createFromParcel(Parcel source) {
			return new ApiResponseTimeLineDataContentsFanDto(source);
		}
	};
}
