/*
 * Wraps the list of install click records and parcels it as one typed list, which the Parcel
 * constructor rebuilds through InstallClickHistoryDataDto.CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InstallClickHistoryDto implements Parcelable {

	public List<InstallClickHistoryDataDto> data;

	public InstallClickHistoryDto() {
	}

	public InstallClickHistoryDto(Parcel in) {
		super();
		this.data = in.createTypedArrayList(InstallClickHistoryDataDto.CREATOR);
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
