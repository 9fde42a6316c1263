/*
 * Error code and message for fashion-channel responses, both strings with getters and setters,
 * exposed to Gson and parceled as two strings that the protected constructor reads back in the
 * same order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンスのエラー情報のDTO
 *
 */
public class ApiResponseFashionChannelErrorDto implements Parcelable {
	@Expose
	private String error_code;
	@Expose
	private String message;
	
	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString takes null, so a missing code or message stays null through a round trip;
		// swapping these two lines without changing the constructor would exchange code and
		// message.
		dest.writeString(this.error_code);
		dest.writeString(this.message);
	}
	
	protected ApiResponseFashionChannelErrorDto(Parcel in) {
		this.error_code = in.readString();
		this.message = in.readString();
	}
	
	public static final Parcelable.Creator<ApiResponseFashionChannelErrorDto> CREATOR 
    = new Creator<ApiResponseFashionChannelErrorDto>() {
        public ApiResponseFashionChannelErrorDto createFromParcel(Parcel in) {
            return new ApiResponseFashionChannelErrorDto(in);
        }

        public ApiResponseFashionChannelErrorDto[] newArray(int size) {
            return new ApiResponseFashionChannelErrorDto[size];
        }
    };
}
