/*
 * Holds one provider record for a timeline content item: icon URL, id, name and affiliate name,
 * all strings marked for Gson. The record moves between Android components as a Parcelable. The
 * Parcel constructor, which CREATOR calls, reads the four strings back in the same fixed order
 * that writeToParcel writes them.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDataContentsProviderDto extends ParcelableEx {

	@Expose
	public String icon_url;

	@Expose
	public String id;

	@Expose
	public String name;
	
	@Expose
	public String affiliate_name;

	public ApiResponseTimeLineDataContentsProviderDto(Parcel in) {
		icon_url = in.readString();
		id = in.readString();
		name = in.readString();
		affiliate_name = in.readString();
	}
	
	/**
	 * Each value goes through checkStr from ParcelableEx before it is written, and the write order
	 * here must match the constructor's reads exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkStr(icon_url));
		dest.writeString(checkStr(id));
		dest.writeString(checkStr(name));
		dest.writeString(checkStr(affiliate_name));
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
    public static final Parcelable.Creator<ApiResponseTimeLineDataContentsProviderDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsProviderDto>() {
        
    	public ApiResponseTimeLineDataContentsProviderDto[] newArray(int size) {
            return new ApiResponseTimeLineDataContentsProviderDto[size];
        }
        
    	public ApiResponseTimeLineDataContentsProviderDto createFromParcel(Parcel in) {
            return new ApiResponseTimeLineDataContentsProviderDto(in);
        }
    };
}
