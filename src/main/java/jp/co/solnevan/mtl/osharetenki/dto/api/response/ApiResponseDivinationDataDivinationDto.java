/*
 * Groups one day's fortunes: a day number plus the list of per-sign entries. It is parceled as an
 * int followed by a typed list whose elements are rebuilt through the constellation DTO's CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

/**
 * APIレスポンスの占い結果別情報のDTO
 *
 */
public class ApiResponseDivinationDataDivinationDto extends ParcelableEx {
	/** 日付 */
	public Integer day;

	/** 12星座情報 */
	public ArrayList<ApiResponseDivinationDataDivinationConstellationDto> constellations;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(checkInt(this.day));
		// writeTypedList writes the element count and each element without class names, so reading
		// must use createTypedArrayList with the matching CREATOR; a null list is written as -1
		// and comes back null.
		dest.writeTypedList(constellations);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ApiResponseDivinationDataDivinationDto(Parcel in) {
		this.day = in.readInt();
		this.constellations = in.createTypedArrayList(ApiResponseDivinationDataDivinationConstellationDto.CREATOR);
	}

	public static final Parcelable.Creator<ApiResponseDivinationDataDivinationDto> CREATOR = new Parcelable.Creator<ApiResponseDivinationDataDivinationDto>() {
		public ApiResponseDivinationDataDivinationDto createFromParcel(Parcel source) {
			return new ApiResponseDivinationDataDivinationDto(source);
		}

		public ApiResponseDivinationDataDivinationDto[] newArray(int size) {
			return new ApiResponseDivinationDataDivinationDto[size];
		}
	};
}
