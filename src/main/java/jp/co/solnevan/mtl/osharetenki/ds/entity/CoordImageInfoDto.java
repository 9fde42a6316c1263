/*
 * Bundles the file-name entries of a coordinate with one clothes detail info object so both travel
 * together through a Parcel.
 */
package jp.co.solnevan.mtl.osharetenki.ds.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;

public class CoordImageInfoDto implements Parcelable {
	
	public List<CoordImageFileNameDto> coord_image_file_names;
	public ApiResponseCoordinatesDataClotheDetailInfoDto clothe_detail_info;
	
	public CoordImageInfoDto() {
	}

	public CoordImageInfoDto(List<CoordImageFileNameDto> coord_image_file_names,
			ApiResponseCoordinatesDataClotheDetailInfoDto clothe_detail_info) {
		super();
		this.coord_image_file_names = coord_image_file_names;
		this.clothe_detail_info = clothe_detail_info;
	}

	/**
	 * Reads in the order writeToParcel writes: the typed list through
	 * CoordImageFileNameDto.CREATOR, then the detail info, whose class loader lets readParcelable
	 * find that class's CREATOR.
	 */
	public CoordImageInfoDto(Parcel parcel) {
		this.coord_image_file_names = parcel
				.createTypedArrayList(CoordImageFileNameDto.CREATOR);
		this.clothe_detail_info = parcel.readParcelable(
				ApiResponseCoordinatesDataClotheDetailInfoDto.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.coord_image_file_names);
		// writeParcelable also records the class name of the object, which readParcelable uses to
		// choose how to rebuild it.
		dest.writeParcelable(this.clothe_detail_info, flags);
	}
}
