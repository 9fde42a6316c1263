/*
 * Data block of an update response, holding the cf_key and s3_key timestamp objects and the
 * per-locale list. writeToParcel emits cf_key, then s3_key, then locales, and the Parcel
 * constructor reads them in that order. The single objects are read with each nested class's
 * loader, and the list with the locales CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApiResponseUpdateDataDto extends ApiResponseDataDto {

	public ApiResponseUpdateDataCFKeyDto cf_key;
	
	public ApiResponseUpdateDataS3KeyDto s3_key;

	public List<ApiResponseUpdateDataLocalesDto> locales;
	
	/**
	 * Empty constructor for when the object is built by Gson or in code rather than from a Parcel.
	 */
	public ApiResponseUpdateDataDto(){}
	
	public ApiResponseUpdateDataDto(Parcel in) {
		cf_key = in.readParcelable(ApiResponseUpdateDataCFKeyDto.class.getClassLoader());
		s3_key = in.readParcelable(ApiResponseUpdateDataS3KeyDto.class.getClassLoader());
		locales = in.createTypedArrayList(ApiResponseUpdateDataLocalesDto.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(cf_key, flags);
		dest.writeParcelable(s3_key, flags);
		dest.writeTypedList(locales);
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDataDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDataDto>() {
        
    	public ApiResponseUpdateDataDto[] newArray(int size) {
            return new ApiResponseUpdateDataDto[size];
        }
        
    	public ApiResponseUpdateDataDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDataDto(in);
        }
    };
}
