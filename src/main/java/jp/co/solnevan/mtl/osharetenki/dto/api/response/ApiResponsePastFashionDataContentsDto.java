/*
 * One entry of past-fashion contents: a type string plus an optional fashion object, with
 * isSupported telling whether the entry can be shown. Only type and fashion go into the Parcel, in
 * that order. orderedPosition is neither written nor read, so a copy rebuilt from a Parcel has it
 * at 0. orderedPosition also carries no @Expose, unlike the other two fields.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

public class ApiResponsePastFashionDataContentsDto extends ParcelableEx {

	/** タイプ fashion */
	public static final String FASHION = "fashion";

	/** 表示順 */
	public int orderedPosition;
	/** type */
	@Expose
	public String type;
	/** fashion */
	@Expose
	public ApiResponseTimeLineDataContentsFashionDto fashion;

	/**
	 * Ctor
	 * 
	 */
	public ApiResponsePastFashionDataContentsDto() {
		// Do nothing
	}

	/**
	 * Ctor
	 * 
	 */
	public ApiResponsePastFashionDataContentsDto(Parcel in) {
		// type
		this.type = in.readString();
		// fashion
		this.fashion = (ApiResponseTimeLineDataContentsFashionDto) in.readParcelable(ApiResponseTimeLineDataContentsFashionDto.class.getClassLoader());
	}

	/**
	 * type passes through ParcelableEx's checkStr before it is written. fashion follows as a
	 * nested Parcelable with flags passed on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type
		dest.writeString(checkStr(this.type));
		// fashion
		dest.writeParcelable(this.fashion, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * An entry counts as supported only when type is exactly "fashion". Calling equals on the
	 * constant makes a null type return false instead of throwing.
	 */
	public boolean isSupported() {
		if (FASHION.equals(type))
			return true;
		return false;
	}

	/**
	 * CREATOR
	 */
	public static final Parcelable.Creator<ApiResponsePastFashionDataContentsDto> CREATOR = new Parcelable.Creator<ApiResponsePastFashionDataContentsDto>() {

		@Override
		public ApiResponsePastFashionDataContentsDto[] newArray(int size) {
			return new ApiResponsePastFashionDataContentsDto[size];
		}

		@Override
		public ApiResponsePastFashionDataContentsDto createFromParcel(Parcel in) {
			return new ApiResponsePastFashionDataContentsDto(in);
		}
	};
}
