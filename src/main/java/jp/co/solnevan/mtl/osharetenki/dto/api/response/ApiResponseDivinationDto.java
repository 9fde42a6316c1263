/*
 * Outer wrapper for the divination response, holding the data payload in one field and parceling
 * it as a nested Parcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APIレスポンスのデータのDTO(占い)
 *
 */
public class ApiResponseDivinationDto implements Parcelable {
	/** データ */
	public ApiResponseDivinationDataDto data;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the runtime class name before the contents, which is why the
		// constructor passes a class loader that can find ApiResponseDivinationDataDto's CREATOR;
		// a null data round-trips as null.
		dest.writeParcelable(this.data, flags);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ApiResponseDivinationDto() {
	}
	
	public ApiResponseDivinationDto(Parcel in) {
		this.data = in.readParcelable(ApiResponseDivinationDataDto.class.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseDivinationDto> CREATOR = new Parcelable.Creator<ApiResponseDivinationDto>() {
		public ApiResponseDivinationDto createFromParcel(Parcel source) {
			return new ApiResponseDivinationDto(source);
		}

		public ApiResponseDivinationDto[] newArray(int size) {
			return new ApiResponseDivinationDto[size];
		}
	};
}
