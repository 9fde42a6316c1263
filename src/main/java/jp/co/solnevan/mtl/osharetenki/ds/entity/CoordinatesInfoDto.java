/*
 * Holds one key and value pair, named like the info_key and info_value columns of
 * t_coordinates_info, and writes both strings to a Parcel.
 */
package jp.co.solnevan.mtl.osharetenki.ds.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CoordinatesInfoDto implements Parcelable {

	public String info_key;
	public String info_value;

	public CoordinatesInfoDto() {
	}

	public CoordinatesInfoDto(String info_key, String info_value) {
		super();
		this.info_key = info_key;
		this.info_value = info_value;
	}

	/**
	 * Reads the key, then the value, the order writeToParcel writes them.
	 */
	public CoordinatesInfoDto(Parcel parcel) {
		info_key = parcel.readString();
		info_value = parcel.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(info_key);
		dest.writeString(info_value);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
}
