/*
 * Holds the call-to-action of a popup ad as two strings, text and click_url. Both go into the
 * Parcel in that order and come back in the same order, and null values stay null. Instances are
 * rebuilt through CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDataCtaDto implements Parcelable {
	@Expose
	private String text;
	@Expose
	private String click_url;

	protected ApiResponsePopupAdsDataCtaDto(){}

	protected ApiResponsePopupAdsDataCtaDto(Parcel in) {
		this.text = in.readString();
		this.click_url = in.readString();
	}

	public static final Creator<ApiResponsePopupAdsDataCtaDto> CREATOR = new Creator<ApiResponsePopupAdsDataCtaDto>() {
		@Override
		public ApiResponsePopupAdsDataCtaDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataCtaDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataCtaDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataCtaDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// text must be written before click_url, because the Parcel constructor reads them in that
		// order.
		dest.writeString(text);
		dest.writeString(click_url);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}
}
