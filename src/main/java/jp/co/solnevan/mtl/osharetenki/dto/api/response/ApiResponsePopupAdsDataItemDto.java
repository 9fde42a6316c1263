package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * What a popup ad shows: title, description, image (a bundled drawable name or a file under the
 * popup-ad image folder) and the call-to-action.
 */
public class ApiResponsePopupAdsDataItemDto implements Parcelable {
	@Expose
	private String title;
	@Expose
	private String description;
	@Expose
	private String image;
	@Expose
	private ApiResponsePopupAdsDataCtaDto cta;

	protected ApiResponsePopupAdsDataItemDto(){}

	protected ApiResponsePopupAdsDataItemDto(Parcel in) {
		this.title = in.readString();
		this.description = in.readString();
		this.image = in.readString();
		this.cta = in.readParcelable(ApiResponsePopupAdsDataCtaDto.class.getClassLoader());
	}

	public static final Creator<ApiResponsePopupAdsDataItemDto> CREATOR = new Creator<ApiResponsePopupAdsDataItemDto>() {
		@Override
		public ApiResponsePopupAdsDataItemDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataItemDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataItemDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataItemDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order title, description, image, cta must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.image);
		dest.writeParcelable(this.cta, flags);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public ApiResponsePopupAdsDataCtaDto getCta() {
		return cta;
	}
}
