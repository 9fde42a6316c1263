/*
 * Error code and message from an API response, both kept as strings and parceled in that order;
 * the base response DTO embeds it through writeParcelable.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * APIレスポンスのエラー情報のDTO
 *
 */
public class ApiResponseErrorDto implements Parcelable {
	
	/** エラーコード */
	public String error_code;

	/** エラーメッセージ */
	public String message;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so either field may be absent and is read back as null by the
		// constructor.
		dest.writeString(this.error_code);
		dest.writeString(this.message);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ApiResponseErrorDto() {
	}
	
	public ApiResponseErrorDto(Parcel in) {
		this.error_code = in.readString();
		this.message = in.readString();
	}

	public static final Parcelable.Creator<ApiResponseErrorDto> CREATOR = new Parcelable.Creator<ApiResponseErrorDto>() {
		public ApiResponseErrorDto createFromParcel(Parcel source) {
			return new ApiResponseErrorDto(source);
		}

		public ApiResponseErrorDto[] newArray(int size) {
			return new ApiResponseErrorDto[size];
		}
	};
}
