/*
 * Pairs a recommendation id with its read state and parcels the two as ints, recommendation_id
 * first; the Parcel constructor reads them back in that order through CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ユーザがおすすめアプリを既読にしたかどうかを示すステータス
 * 
 *
 */
public class RecommendationsAppsStateDataDto implements Parcelable {

	public Integer recommendation_id;
	
	public Integer state_app;

	public RecommendationsAppsStateDataDto(int recommendationId, int stateApp) {
		super();
		this.recommendation_id = recommendationId;
		this.state_app = stateApp;
	}

	public RecommendationsAppsStateDataDto() {
	}

	public RecommendationsAppsStateDataDto(Parcel in) {
		super();
		this.recommendation_id = in.readInt();
		this.state_app = in.readInt();
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<RecommendationsAppsStateDataDto> CREATOR  = new Creator<RecommendationsAppsStateDataDto>() {
		@Override
		public RecommendationsAppsStateDataDto[] newArray(int size) {
			return new RecommendationsAppsStateDataDto[size];
		}

		@Override
		public RecommendationsAppsStateDataDto createFromParcel(Parcel source) {
			return new RecommendationsAppsStateDataDto(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Both Integer fields are unboxed, so an object from the no-argument constructor must have
		// them set before writing.
		dest.writeInt(this.recommendation_id);
		dest.writeInt(this.state_app);
	}
	
	/**
	 * Read-state values for state_app; NONE is -1, which lies outside the 0 and 1 used for unread
	 * and read.
	 */
	public static final class StateApp {
		public static final int NONE = -1;
		public static final int UNREAD = 0;
		public static final int ALREADY_READ = 1;
	}

}
