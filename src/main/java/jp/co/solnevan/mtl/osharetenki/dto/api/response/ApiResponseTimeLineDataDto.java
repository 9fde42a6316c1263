/*
 * Wraps the list of timeline content items as the data part of a timeline response. The list is
 * parcelled with the typed-list calls, so each element is rebuilt through
 * ApiResponseTimeLineDataContentsDto.CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDataDto extends ApiResponseDataDto {

	@Expose
	public List<ApiResponseTimeLineDataContentsDto> contents;
	
	public ApiResponseTimeLineDataDto(Parcel in) {
		// A null list written by writeTypedList comes back as null here; otherwise
		// createTypedArrayList builds a new ArrayList.
		contents =  in.createTypedArrayList(ApiResponseTimeLineDataContentsDto.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(contents);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseTimeLineDataDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataDto>() {
        
    	public ApiResponseTimeLineDataDto[] newArray(int size) {
            return new ApiResponseTimeLineDataDto[size];
        }
        
    	public ApiResponseTimeLineDataDto createFromParcel(Parcel in) {
            return new ApiResponseTimeLineDataDto(in);
        }
    };
}
