/*
 * Holds the weather-based conditions for a popup ad: a list of forecast strings followed by eight
 * single string values, including rain_prob, temperature, humidity, wind_speed, uv_index,
 * influenza and pollen. Every value is kept as a string exactly as received, and this class does
 * no parsing or range checking, so any numeric meaning is left to the code that reads these
 * getters. ApiResponsePopupAdsDataConditionDto builds and writes lists of this class through
 * CREATOR and writeTypedList.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ApiResponsePopupAdsDataConditionWeatherDto implements Parcelable {
	@Expose
	private ArrayList<String> forecasts;
	@Expose
	private String rain_prob;
	@Expose
	private String temperature;
	@Expose
	private String ware_index;
	@Expose
	private String humidity;
	@Expose
	private String wind_speed;
	@Expose
	private String uv_index;
	@Expose
	private String influenza;
	@Expose
	private String pollen;

	protected ApiResponsePopupAdsDataConditionWeatherDto() {}

	/**
	 * The Parcel constructor reads forecasts first and then the eight strings in the fixed order
	 * rain_prob, temperature, ware_index, humidity, wind_speed, uv_index, influenza, pollen.
	 * Adding, removing or reordering a field means changing writeToParcel the same way, or every
	 * later value lands in the wrong field.
	 */
	protected ApiResponsePopupAdsDataConditionWeatherDto(Parcel in) {
		// A forecasts list written as null comes back as null rather than empty.
		this.forecasts = in.createStringArrayList();
		this.rain_prob = in.readString();
		this.temperature = in.readString();
		this.ware_index = in.readString();
		this.humidity = in.readString();
		this.wind_speed = in.readString();
		this.uv_index = in.readString();
		this.influenza = in.readString();
		this.pollen = in.readString();
	}

	public static final Creator<ApiResponsePopupAdsDataConditionWeatherDto> CREATOR = new Creator<ApiResponsePopupAdsDataConditionWeatherDto>() {
		@Override
		public ApiResponsePopupAdsDataConditionWeatherDto createFromParcel(Parcel in) {
			return new ApiResponsePopupAdsDataConditionWeatherDto(in);
		}

		@Override
		public ApiResponsePopupAdsDataConditionWeatherDto[] newArray(int size) {
			return new ApiResponsePopupAdsDataConditionWeatherDto[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay identical to the read order in the Parcel constructor. Null
	 * strings are written as null and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(this.forecasts);
		dest.writeString(this.rain_prob);
		dest.writeString(this.temperature);
		dest.writeString(this.ware_index);
		dest.writeString(this.humidity);
		dest.writeString(this.wind_speed);
		dest.writeString(this.uv_index);
		dest.writeString(this.influenza);
		dest.writeString(this.pollen);
	}

	public ArrayList<String> getForecasts() {
		return forecasts;
	}

	public void setForecasts(ArrayList<String> forecasts) {
		this.forecasts = forecasts;
	}

	public String getRain_prob() {
		return rain_prob;
	}

	public void setRain_prob(String rain_prob) {
		this.rain_prob = rain_prob;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWare_index() {
		return ware_index;
	}

	public void setWare_index(String ware_index) {
		this.ware_index = ware_index;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getWind_speed() {
		return wind_speed;
	}

	public void setWind_speed(String wind_speed) {
		this.wind_speed = wind_speed;
	}

	public String getUv_index() {
		return uv_index;
	}

	public void setUv_index(String uv_index) {
		this.uv_index = uv_index;
	}

	public String getInfluenza() {
		return influenza;
	}

	public void setInfluenza(String influenza) {
		this.influenza = influenza;
	}

	public String getPollen() {
		return pollen;
	}

	public void setPollen(String pollen) {
		this.pollen = pollen;
	}
}
