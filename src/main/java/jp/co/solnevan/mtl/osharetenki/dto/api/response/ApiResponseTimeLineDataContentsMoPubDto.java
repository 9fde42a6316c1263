/*
 * Flattens a timeline entry made of number, title and unit_id into a Parcel, and restores it
 * through the constructor that CREATOR calls. Any new field must be added to both sides at the
 * same position.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class ApiResponseTimeLineDataContentsMoPubDto extends ParcelableEx {

	public Integer number;
	public String title;
	public String unit_id;

	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	public ApiResponseTimeLineDataContentsMoPubDto(Parcel in) {
		super();
		// The int is read first, then title before unit_id. Both strings share a type, so a
		// mismatch in order would swap them without any error.
		number = in.readInt();
		title = in.readString();
		unit_id = in.readString();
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
		// Each value passes through the ParcelableEx check helpers before it is written. The
		// sequence stays int, string, string, which is what the constructor expects.
		dest.writeInt(checkInt(number));
		dest.writeString(checkStr(title));
		dest.writeString(checkStr(unit_id));
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsMoPubDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsMoPubDto>() {
		@Override
		public ApiResponseTimeLineDataContentsMoPubDto[] newArray(
				int size) {
			return new ApiResponseTimeLineDataContentsMoPubDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsMoPubDto createFromParcel(Parcel source) {
			return new ApiResponseTimeLineDataContentsMoPubDto(source);
		}
	};
}
