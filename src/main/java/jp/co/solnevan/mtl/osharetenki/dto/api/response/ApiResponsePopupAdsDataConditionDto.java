/*
 * Bundles the conditions for showing a popup ad: a valid flag, area codes, weather conditions and
 * date-time conditions. writeToParcel and the Parcel constructor handle the four fields in the
 * same order. The two typed lists are rebuilt through the element classes' CREATOR fields, so both
 * element types must keep a public static CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDataConditionDto implements Parcelable {
	@Expose
	private boolean valid;
	@Expose
	private ArrayList<String> area_codes;
	@Expose
	private ArrayList<ApiResponsePopupAdsDataConditionWeatherDto> weathers;
	@Expose
	private ArrayList<ApiResponsePopupAdsDataConditionDateTimeDto> date_times;

	protected ApiResponsePopupAdsDataConditionDto() {}

	protected ApiResponsePopupAdsDataConditionDto(Parcel in) {
		// The boolean travels as one byte, and any non-zero byte reads back as true.
		this.valid = in.readByte() != 0;
		// createStringArrayList turns the -1 length that writeStringList writes for a null list
		// back into null, so null and empty lists stay distinct.
		this.area_codes = in.createStringArrayList();
		// Each element is built with ApiResponsePopupAdsDataConditionWeatherDto.CREATOR, which
		// works with writeTypedList because the element class name is not written.
		this.weathers = in.createTypedArrayList(ApiResponsePopupAdsDataConditionWeatherDto.CREATOR);
		this.date_times = in.createTypedArrayList(ApiResponsePopupAdsDataConditionDateTimeDto.CREATOR);
	}

	public static final Creator<ApiResponsePopupAdsDataConditionDto> CREATOR = new Creator<ApiResponsePopupAdsDataConditionDto>() {
		@Override
		public ApiResponsePopupAdsDataConditionDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataConditionDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataConditionDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataConditionDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// true is written as 1 and false as 0, matching the != 0 test on the read side.
		dest.writeByte((byte) (this.valid ? 1 : 0));
		dest.writeStringList(this.area_codes);
		// writeTypedList writes a null list as length -1, and it writes each element with a
		// presence marker before its fields, which createTypedArrayList expects.
		dest.writeTypedList(this.weathers);
		dest.writeTypedList(this.date_times);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public ArrayList<String> getArea_codes() {
		return area_codes;
	}

	public void setArea_codes(ArrayList<String> area_codes) {
		this.area_codes = area_codes;
	}

	public ArrayList<ApiResponsePopupAdsDataConditionWeatherDto> getWeathers() {
		return weathers;
	}

	public void setWeathers(ArrayList<ApiResponsePopupAdsDataConditionWeatherDto> weathers) {
		this.weathers = weathers;
	}

	public ArrayList<ApiResponsePopupAdsDataConditionDateTimeDto> getDate_times() {
		return date_times;
	}

	public void setDate_times(ArrayList<ApiResponsePopupAdsDataConditionDateTimeDto> date_times) {
		this.date_times = date_times;
	}
}
