/*
 * Top-level update response holding a data block, which is the only thing parcelled. getLocalesDto
 * parses a JSON response string into this type with Gson. It then returns the per-locale entry
 * whose locale equals the api_language_parameter_value string resource.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.R;

import com.google.gson.Gson;

public class ApiResponseUpdateDto implements Parcelable{
	
	public ApiResponseUpdateDto() {}
	
	public ApiResponseUpdateDto(Parcel in) {
		data = in.readParcelable(ApiResponseUpdateDataDto.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(data, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseUpdateDto> CREATOR = new Parcelable.Creator<ApiResponseUpdateDto>() {
        
    	public ApiResponseUpdateDto[] newArray(int size) {
            return new ApiResponseUpdateDto[size];
        }
        
    	public ApiResponseUpdateDto createFromParcel(Parcel in) {
            return new ApiResponseUpdateDto(in);
        }
    };
    
    /**
     * Returns null when parsing throws, or when the result, data, cf_key or locales is null, or
     * when no entry matches. If two entries match the resource value, the first in list order
     * wins.
     */
    public static ApiResponseUpdateDataLocalesDto getLocalesDto(Context context, String responseProtocol) {
    	ApiResponseUpdateDto dto;
    	try {
			// A plain Gson instance maps JSON keys to field names such as cf_key and locales
			// without regard to @Expose.
			dto = new Gson().fromJson(responseProtocol, ApiResponseUpdateDto.class);
			if(dto == null) return null;
			if(dto.data == null) return null;
			if(dto.data.cf_key == null)return null;
			if(dto.data.locales == null) return null;
    	} catch (Exception e) { return null; }
		
    	String locale = context.getString(R.string.api_language_parameter_value);
    	for(ApiResponseUpdateDataLocalesDto localesDto : dto.data.locales) {
			if(locale.equals(localesDto.locale)) { return localesDto; }
    	}
		return null;
    }
    
    public ApiResponseUpdateDataDto data;
    
}
