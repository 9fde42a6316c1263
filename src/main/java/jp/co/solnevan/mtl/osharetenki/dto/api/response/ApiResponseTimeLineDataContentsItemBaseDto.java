/*
 * Common base for timeline items. It parcels only view_no, which the subclasses write and read
 * before their own fields, while saveTime and createdView are transient runtime state that never
 * enters the parcel.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

import com.google.gson.annotations.Expose;

public class ApiResponseTimeLineDataContentsItemBaseDto extends ParcelableEx {
	/** View上のIndex */
	@Expose
    public int view_no;
	
	/** 追加された時点 */
	public transient Long saveTime;
	
	
	/**
	 *  コンストラクタ
	 */
    public ApiResponseTimeLineDataContentsItemBaseDto() {}
    /**
     * The ad and fashion item constructors call this first, so view_no is the first value read for
     * them.
     */
    public ApiResponseTimeLineDataContentsItemBaseDto(Parcel in) {
    	view_no = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(checkInt(view_no));
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds only the base field; a parcel written by a subclass needs that subclass's CREATOR
	 * to consume the rest.
	 */
	public static final Parcelable.Creator<ApiResponseTimeLineDataContentsItemBaseDto> CREATOR = new Parcelable.Creator<ApiResponseTimeLineDataContentsItemBaseDto>() {
		@Override
		public ApiResponseTimeLineDataContentsItemBaseDto[] newArray(int size) {
			return new ApiResponseTimeLineDataContentsItemBaseDto[size];
		}

		@Override
		public ApiResponseTimeLineDataContentsItemBaseDto createFromParcel(Parcel in) {
			return new ApiResponseTimeLineDataContentsItemBaseDto(in);
		}
	};
	
	/** 生成したView */
	public transient View createdView;
}
