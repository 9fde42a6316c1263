/*
 * Describes one ad slot in the timeline, extending the item base so its parcel form is the
 * inherited view_no followed by unit_id, ad_type and ad_frame_id. It offers two checks: whether
 * the slot holds an ad at all and whether it is served through admob.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import calvizo.core.util.StringUtil;

public class ApiResponseTimeLineDataContentsAdDto extends ApiResponseTimeLineDataContentsItemBaseDto {

	/** 広告ユニット(id) */
	@Expose
    public String unit_id;
	
	/** 広告種別 */
	@Expose
    public String ad_type;
	
	/** ネイティブ広告のframe_id */
	@Expose
    public String ad_frame_id;
	
    public ApiResponseTimeLineDataContentsAdDto(Parcel in) {
    	// Base fields are read first because writeToParcel calls super before writing its own
    	// strings.
    	super(in);
    	unit_id = in.readString();
    	ad_type = in.readString();
    	ad_frame_id = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
    	dest.writeString(checkStr(unit_id));
    	dest.writeString(checkStr(ad_type));
    	dest.writeString(checkStr(ad_frame_id));
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsAdDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsAdDto>() {
		@Override
		public ApiResponseTimeLineDataContentsAdDto[] newArray(int size) {
			return new ApiResponseTimeLineDataContentsAdDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsAdDto createFromParcel(Parcel in) {
			return new ApiResponseTimeLineDataContentsAdDto(in);
		}
	};
	
	/** AD判定(ネイティブ広告用) */
	public boolean isAd() {
		boolean ret = false;
		// True when either unit_id or ad_frame_id is non-blank, so a blank unit_id with
		// ad_frame_id "x" still yields true.
		if(!StringUtil.isBlank(unit_id)) {
			ret = true;
		} else if(!StringUtil.isBlank(ad_frame_id)) {
			ret = true;
		}
		return ret;
	}
	
	/** admob配信判定 */
	public boolean isAdmob() {
		boolean ret = false;
		// Calling equals on the constant means a null ad_type gives false instead of throwing.
		if(ApiResponseTimeLineDataContentsDto.ADMOB.equals(ad_type)) {
			ret = true;
		}
		return ret;
	}
}
