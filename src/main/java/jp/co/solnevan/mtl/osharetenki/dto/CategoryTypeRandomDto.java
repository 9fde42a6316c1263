/*
 * Wraps a list of per-area CategoryTypeRandomDataDto entries and parcels it as one typed list,
 * which the Parcel constructor rebuilds element by element through
 * CategoryTypeRandomDataDto.CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 現在のカテゴリと、そのカテゴリに含まれるカテゴリタイプの数を全て保持するDTO
 * 
 *
 */
public class CategoryTypeRandomDto implements Parcelable {

	public List<CategoryTypeRandomDataDto> data;

	public CategoryTypeRandomDto() {
	}

	public CategoryTypeRandomDto(Parcel in) {
		this.data = in.createTypedArrayList(CategoryTypeRandomDataDto.CREATOR);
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
