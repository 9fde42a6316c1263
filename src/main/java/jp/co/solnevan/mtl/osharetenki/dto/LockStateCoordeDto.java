/*
 * Wraps the list of per-wear lock records and parcels it as one typed list, which the Parcel
 * constructor rebuilds element by element through LockStateCoordeDataDto.CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * おしゃれてんき上で表示するwear画面のコーデをロックしているかどうかを管理するためのDTO
 * 
 *
 */
public class LockStateCoordeDto implements Parcelable {

	public List<LockStateCoordeDataDto> data;

	public LockStateCoordeDto() {
	}

	public LockStateCoordeDto(Parcel in) {
		super();
		this.data = in.createTypedArrayList(LockStateCoordeDataDto.CREATOR);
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
