package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A display period of a popup ad: its type and the inclusive dates start..end (yyyyMMdd).
 */
public class ApiResponsePopupAdsDataConditionTermDto implements Parcelable {
	/**
	 * Wire values of the term type. toString returns the wire string.
	 */
	public enum Type {
		/** Shown once within the period. */
		ONCE("ONCE");

		private final String mType;

		private Type(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}
	}

	@Expose
	private String type;
	@Expose
	private String start;
	@Expose
	private String end;

	protected ApiResponsePopupAdsDataConditionTermDto(){}

	protected ApiResponsePopupAdsDataConditionTermDto(Parcel in) {
		this.type = in.readString();
		this.start = in.readString();
		this.end = in.readString();
	}

	public static final Creator<ApiResponsePopupAdsDataConditionTermDto> CREATOR = new Creator<ApiResponsePopupAdsDataConditionTermDto>() {
		@Override
		public ApiResponsePopupAdsDataConditionTermDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataConditionTermDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataConditionTermDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataConditionTermDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order type, start, end must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.start);
		dest.writeString(this.end);
	}

	public String getType() {
		return type;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
