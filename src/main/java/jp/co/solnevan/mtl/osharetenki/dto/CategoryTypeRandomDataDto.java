/*
 * Holds one area's category-type random data and moves it through an Android Parcel. writeToParcel
 * writes area_code, update_date, category_num, category_type_max_num and then the random_pattern
 * list, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in
 * that same order. Each pattern element is written and read by CategoryTypeRandomDataPatternDto's
 * own parcel code.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CategoryTypeRandomDataDto implements Parcelable {

	public String area_code;

	public String update_date;

	public Integer category_num;

	public Integer category_type_max_num;

	public List<CategoryTypeRandomDataPatternDto> random_pattern;

	public CategoryTypeRandomDataDto() {
	}

	public CategoryTypeRandomDataDto(String area_code, String update_date,
			int category_num, int category_type_max_num,
			List<CategoryTypeRandomDataPatternDto> random_pattern) {
		super();
		this.area_code = area_code;
		this.update_date  = update_date;
		this.category_num  = category_num;
		this.category_type_max_num  = category_type_max_num;
		this.random_pattern = random_pattern;
	}
	
	public CategoryTypeRandomDataDto(Parcel in) {
		this.area_code = in.readString();
		this.update_date = in.readString();
		this.category_num = in.readInt();
		this.category_type_max_num = in.readInt();
		// createTypedArrayList rebuilds each pattern through
		// CategoryTypeRandomDataPatternDto.CREATOR, mirroring the writeTypedList call in
		// writeToParcel.
		this.random_pattern = in.createTypedArrayList(CategoryTypeRandomDataPatternDto.CREATOR);
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<CategoryTypeRandomDataDto> CREATOR  = new Creator<CategoryTypeRandomDataDto>() {
		@Override
		public CategoryTypeRandomDataDto[] newArray(int size) {
			return new CategoryTypeRandomDataDto[size];
		}
		@Override
		public CategoryTypeRandomDataDto createFromParcel(Parcel source) {
			return new CategoryTypeRandomDataDto(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.area_code);
		dest.writeString(this.update_date);
		// category_num and category_type_max_num are unboxed here, so both must be non-null before
		// writing, and the no-argument constructor leaves them null.
		dest.writeInt(this.category_num);
		dest.writeInt(this.category_type_max_num);
		dest.writeTypedList(this.random_pattern);
	}

}
