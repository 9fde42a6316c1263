/*
 * Top-level fashion-channel response: a list of categories, each with its articles, plus a locally
 * kept update time. Parceling writes only the category list, each entry through its own
 * writeToParcel, and the protected constructor rebuilds it with the category CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンスのおしゃチャントップのDTO
 *
 */
public class ApiResponseFashionChannelTopDto implements Parcelable {
	
	/** 分類別の記事一覧 */
	@Expose
	private ArrayList<ApiResponseFashionChannelCategoryDto> datas;
	/** 更新日時 */
	private Long updatedAt;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// updatedAt is not written here, so an object rebuilt from a parcel has a null update
		// time, while each category keeps its own updatedAt through its own parceling.
		dest.writeTypedList(this.datas);
	}
	
	protected ApiResponseFashionChannelTopDto(Parcel in) {
		this.datas = in.createTypedArrayList(ApiResponseFashionChannelCategoryDto.CREATOR);
	}
	
	public static final Parcelable.Creator<ApiResponseFashionChannelTopDto> CREATOR 
    = new Creator<ApiResponseFashionChannelTopDto>() {
        public ApiResponseFashionChannelTopDto createFromParcel(Parcel in) {
            return new ApiResponseFashionChannelTopDto(in);
        }

        public ApiResponseFashionChannelTopDto[] newArray(int size) {
            return new ApiResponseFashionChannelTopDto[size];
        }
    };

	public ArrayList<ApiResponseFashionChannelCategoryDto> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<ApiResponseFashionChannelCategoryDto> datas) {
		this.datas = datas;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
}
