/*
 * Extends the base status and error payload with a list of per-day divination groups; its parcel
 * form holds that list alone.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * APIレスポンスのデータのDTO
 *
 */
public class ApiResponseDivinationDataDto extends ApiResponseDataDto {
	/** 占い結果別情報 */
	public List<ApiResponseDivinationDataDivinationDto> divinations;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only divinations is written, and the Parcel constructor reads only that list, so result
		// and error keep their default null values on the rebuilt object.
		dest.writeTypedList(this.divinations);
	}

	public ApiResponseDivinationDataDto() {
	}
	
	public ApiResponseDivinationDataDto(Parcel in) {
		this.divinations = in.createTypedArrayList(ApiResponseDivinationDataDivinationDto.CREATOR);
	}

	public static final Parcelable.Creator<ApiResponseDivinationDataDto> CREATOR = new Parcelable.Creator<ApiResponseDivinationDataDto>() {
		public ApiResponseDivinationDataDto createFromParcel(Parcel source) {
			return new ApiResponseDivinationDataDto(source);
		}

		public ApiResponseDivinationDataDto[] newArray(int size) {
			return new ApiResponseDivinationDataDto[size];
		}
	};
}
