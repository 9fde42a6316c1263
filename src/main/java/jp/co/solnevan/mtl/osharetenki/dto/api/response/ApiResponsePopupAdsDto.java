/*
 * Top-level popup ads response that holds the list of ad entries in datas. Parcelling hands each
 * entry to ApiResponsePopupAdsDataDto's own writeToParcel, and the Parcel constructor rebuilds the
 * list through that class's CREATOR. A null datas is written as length -1 and comes back as null.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDto implements Parcelable {
	@Expose
	private ArrayList<ApiResponsePopupAdsDataDto> datas;

	protected ApiResponsePopupAdsDto(){}

	protected ApiResponsePopupAdsDto(Parcel in) {
		this.datas = in.createTypedArrayList(ApiResponsePopupAdsDataDto.CREATOR);
	}

	public static final Creator<ApiResponsePopupAdsDto> CREATOR = new Creator<ApiResponsePopupAdsDto>() {
		@Override
		public ApiResponsePopupAdsDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDto(in);
		}

		@Override
		public ApiResponsePopupAdsDto[] newArray(int size) {
			return new ApiResponsePopupAdsDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writing each entry leaves out its gaItem, so that value does not survive this round
		// trip.
		dest.writeTypedList(this.datas);
	}

	public ArrayList<ApiResponsePopupAdsDataDto> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<ApiResponsePopupAdsDataDto> datas) {
		this.datas = datas;
	}
}
