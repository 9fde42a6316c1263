/*
 * Base response payload carrying an integer result status and an optional error object. It is
 * Parcelable so subclasses and holders can pass it between Android components, and writeToParcel
 * and the Parcel constructor must handle the two fields in the same order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APIレスポンスのデータのDTO
 * 基底のDTO
 *
 */
public class ApiResponseDataDto implements Parcelable{
	/** API結果ステータス */
	public Integer result;
	
	/** エラー情報 */
	public ApiResponseErrorDto error;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// result is unboxed by writeInt here, so it must be set before the object is parceled.
		dest.writeInt(this.result);
		dest.writeParcelable(this.error, flags);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ApiResponseDataDto() {
	}
	
	public ApiResponseDataDto(Parcel in) {
		this.result = in.readInt();
		this.error = in.readParcelable(ApiResponseErrorDto.class.getClassLoader());
	}

	public static final Parcelable.Creator<ApiResponseDataDto> CREATOR = new Parcelable.Creator<ApiResponseDataDto>() {
		public ApiResponseDataDto createFromParcel(Parcel source) {
			return new ApiResponseDataDto(source);
		}

		public ApiResponseDataDto[] newArray(int size) {
			return new ApiResponseDataDto[size];
		}
	};
}
