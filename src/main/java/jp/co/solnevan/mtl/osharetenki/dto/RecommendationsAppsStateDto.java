/*
 * Wraps the list of recommendation read states and parcels it as one typed list, which the Parcel
 * constructor rebuilds through RecommendationsAppsStateDataDto.CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendationsAppsStateDto implements Parcelable {
	
	public List<RecommendationsAppsStateDataDto> data;

	public RecommendationsAppsStateDto() {
	}

	public RecommendationsAppsStateDto(Parcel in) {
		super();
		this.data = in.createTypedArrayList(RecommendationsAppsStateDataDto.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.data);
	}
}
