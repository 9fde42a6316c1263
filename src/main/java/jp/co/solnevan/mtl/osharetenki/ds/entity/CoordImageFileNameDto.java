/*
 * Carries the image file names, category, wear and umbrella codes, comment and detail items for
 * one cloth, and moves them between Android components through a Parcel. writeToParcel and the
 * Parcel constructor handle the fields in the same order, nine single values and then the typed
 * list; if one side changes order, every later value is read from the wrong position.
 */
package jp.co.solnevan.mtl.osharetenki.ds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClothesDetailItemsDto;
import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

public class CoordImageFileNameDto extends ParcelableEx {
	
	public String cloth_file_name;
	public String cloth_detail_file_name;
	public String cloth_large_file_name;
	public String collection_name;
	
	public Integer category_id;
	public String category_type;
	public Integer wear_id;
	public Integer umbrella;

	public String comment;
	
	public List<ApiResponseCoordinatesDataClothesDetailItemsDto> detail_items;
	
	public CoordImageFileNameDto() {
	}

	/**
	 * collection_name and detail_items are not parameters here and stay null until set directly.
	 */
	public CoordImageFileNameDto(String cloth_file_name,
			String cloth_detail_file_name, String cloth_large_file_name,
			int category_id, String category_type, int wear_id,
			int umbrella, String comment) {
		super();
		this.cloth_file_name = cloth_file_name;
		this.cloth_detail_file_name = cloth_detail_file_name;
		this.cloth_large_file_name = cloth_large_file_name;
		
		this.category_id = category_id;
		this.category_type = category_type;
		this.wear_id = wear_id;
		this.umbrella = umbrella;
		this.comment = comment;
	}

	/**
	 * The Integer fields receive readInt results boxed, so after a round trip they are never null;
	 * what a field that was null before writing holds then depends on checkInt in ParcelableEx.
	 */
	public CoordImageFileNameDto(Parcel parcel) {
		cloth_file_name = parcel.readString();
		cloth_detail_file_name = parcel.readString();
		cloth_large_file_name = parcel.readString();
		collection_name = parcel.readString();
		category_id = parcel.readInt();
		category_type = parcel.readString();
		wear_id = parcel.readInt();
		umbrella = parcel.readInt();
		comment = parcel.readString();
		
		// Pairs with writeTypedList in writeToParcel; the elements are rebuilt through
		// ApiResponseCoordinatesDataClothesDetailItemsDto.CREATOR, and a null list comes back as
		// null.
		detail_items = parcel
				.createTypedArrayList(ApiResponseCoordinatesDataClothesDetailItemsDto.CREATOR);
	}

	public static final Parcelable.Creator<CoordImageFileNameDto> CREATOR = new Parcelable.Creator<CoordImageFileNameDto>() {

		@Override
		public CoordImageFileNameDto[] newArray(int size) {
			return new CoordImageFileNameDto[size];
		}

		@Override
		public CoordImageFileNameDto createFromParcel(Parcel parcel) {
			return new CoordImageFileNameDto(parcel);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checkStr(cloth_file_name));
		dest.writeString(checkStr(cloth_detail_file_name));
		dest.writeString(checkStr(cloth_large_file_name));
		dest.writeString(checkStr(collection_name));
		dest.writeInt(checkInt(category_id));
		dest.writeString(checkStr(category_type));
		dest.writeInt(checkInt(wear_id));
		dest.writeInt(checkInt(umbrella));
		dest.writeString(checkStr(comment));
		
		dest.writeTypedList(detail_items);
	}
}
