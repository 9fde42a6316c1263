/*
 * Holds one category type's number and its int array of pattern values. It parcels them as an int
 * followed by an int array, and the Parcel constructor reads them back in the same order through
 * CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryTypeRandomDataPatternDto implements Parcelable{

	public Integer category_type_num;
	
	public int[] random_pattern;

	public CategoryTypeRandomDataPatternDto() {
	}

	public CategoryTypeRandomDataPatternDto(String area_code, String update_date,
			int[] random_pattern, int category_type_max_num) {
		super();
		this.category_type_num = category_type_max_num;
		this.random_pattern = random_pattern;
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<CategoryTypeRandomDataPatternDto> CREATOR = new Creator<CategoryTypeRandomDataPatternDto>() {
		@Override
		public CategoryTypeRandomDataPatternDto[] newArray(int size) {
			return new CategoryTypeRandomDataPatternDto[size];
		}

		@Override
		public CategoryTypeRandomDataPatternDto createFromParcel(Parcel source) {
			return new CategoryTypeRandomDataPatternDto(source);
		}
	};

	public CategoryTypeRandomDataPatternDto(Parcel in) {
		this.category_type_num = in.readInt();
		// createIntArray reads the length that writeIntArray wrote first, so an array written as
		// null comes back as null.
		this.random_pattern = in.createIntArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unboxing category_type_num requires it to be set, and it stays null after the
		// no-argument constructor.
		dest.writeInt(this.category_type_num);
		dest.writeIntArray(this.random_pattern);
	}
}
