/*
 * Describes one date-time condition for a popup ad: a type string and an optional integer option.
 * The nested Type enum maps the wire strings to constants, and getEnum lets a caller turn the
 * stored type into a constant. In the Parcel, option is preceded by a presence byte so that null
 * survives the round trip.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDataConditionDateTimeDto implements Parcelable {
	/**
	 * Each constant's toString returns its wire string, for example TONIGHT gives "tonight".
	 * getEnum depends on this.
	 */
	public enum Type {
		TODAY("today"),
		TONIGHT("tonight"),
		TOMORROW("tomorrow"),
		WEEKEND("weekend"),
		STARTUP("startup");

		private final String mType;

		private Type(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}

		/**
		 * Compares value with each constant's string in declaration order. An unknown string, a
		 * case mismatch such as "Today", or null returns null, so callers must check for null.
		 */
		public static Type getEnum(String value) {
			for (Type type: Type.values()) {
				if (type.toString().equals(value)) {
					return type;
				}
			}
			return null;
		}
	};

	@Expose
	private String type;
	@Expose
	private Integer option;

	/**
	 * The no-argument constructor is protected, so outside this package and its subclasses
	 * instances come from CREATOR or reflective deserialization.
	 */
	protected ApiResponsePopupAdsDataConditionDateTimeDto(){}

	protected ApiResponsePopupAdsDataConditionDateTimeDto(Parcel in) {
		this.type = in.readString();
		// A 0 byte means option was null and no int follows. Any other byte means an int follows.
		if (in.readByte() == 0) {
			this.option = null;
		} else {
			this.option = in.readInt();
		}
	}

	public static final Creator<ApiResponsePopupAdsDataConditionDateTimeDto> CREATOR = new Creator<ApiResponsePopupAdsDataConditionDateTimeDto>() {
		@Override
		public ApiResponsePopupAdsDataConditionDateTimeDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataConditionDateTimeDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataConditionDateTimeDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataConditionDateTimeDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		// For example, a null option is written as the single byte 0, and option 3 is written as
		// byte 1 and then int 3. The reader in the Parcel constructor undoes this step by step.
		if (this.option == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.option);
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getOption() {
		return option;
	}

	public void setOption(Integer option) {
		this.option = option;
	}
}
