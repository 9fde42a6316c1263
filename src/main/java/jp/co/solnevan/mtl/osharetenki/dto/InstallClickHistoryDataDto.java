/*
 * Records one install click. The constructor that takes a recommendation response copies its
 * package name, wear id, category id and category type, and stamps the record with the current
 * time. The record moves through an Android Parcel with the same five-field order on write and
 * read, and InstallClickHistoryDto parcels a list of these records.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;

/**
 * おしゃれてんき上からインストールするたびに一つ積み上がっていくデータ用dto。
 * 
 *
 */
public class InstallClickHistoryDataDto implements Parcelable {

	public String package_name;

	public Integer wear_id;

	public Integer category_id;

	public String category_type;

	public Long click_time;

	public InstallClickHistoryDataDto() {
	}

	public InstallClickHistoryDataDto(ApiResponseRecommendationsDataRecommendationsDto apiResponseRecommendationsDataRecommendationsDto) {
		super();
		package_name = apiResponseRecommendationsDataRecommendationsDto.package_name;
		wear_id = apiResponseRecommendationsDataRecommendationsDto.wear_id;
		category_id = apiResponseRecommendationsDataRecommendationsDto.category_id;
		category_type = apiResponseRecommendationsDataRecommendationsDto.category_type;
		// Wall-clock milliseconds since the epoch at construction, so the value marks when this
		// record was made.
		click_time = System.currentTimeMillis();
	}

	public InstallClickHistoryDataDto(Parcel in) {
		super();
		this.package_name = in.readString();
		this.wear_id = in.readInt();
		this.category_id = in.readInt();
		this.category_type = in.readString();
		this.click_time = in.readLong();
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<InstallClickHistoryDataDto> CREATOR = new Creator<InstallClickHistoryDataDto>() {

		@Override
		public InstallClickHistoryDataDto[] newArray(int size) {
			return new InstallClickHistoryDataDto[size];
		}

		@Override
		public InstallClickHistoryDataDto createFromParcel(Parcel source) {
			return new InstallClickHistoryDataDto(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.package_name);
		// wear_id, category_id and click_time are unboxed, so writing throws NullPointerException
		// if any of them is null, as happens after the no-argument constructor.
		dest.writeInt(this.wear_id);
		dest.writeInt(this.category_id);
		dest.writeString(this.category_type);
		dest.writeLong(this.click_time);
	}

}
