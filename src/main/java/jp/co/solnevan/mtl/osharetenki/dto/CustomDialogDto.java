/*
 * Carries a custom dialog's settings across an Android Parcel: its id, tag, texts, button labels,
 * height, counters and free-use parameters. writeToParcel and the Parcel constructor must list the
 * fields in the same order, and that order is not the declaration order, since tag comes right
 * after dialog_id. The two boolean fields travel as one-element boolean arrays, with the private
 * scratch arrays used as buffers on both sides.
 */
package jp.co.solnevan.mtl.osharetenki.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * カスタムダイアログ用DTO
 */
public class CustomDialogDto implements Parcelable {

	/** ダイアログID */
	public Integer dialog_id = 0;

	/** 遷移元Activity */
	public boolean is_actiity;
	/**
	 * Scratch buffer for is_actiity; readBooleanArray fills an existing array and needs its length
	 * to match the written length of one.
	 */
	private boolean[] mIsActiity = new boolean[1];

	/** ダイアログのタイトル要素 */
	public String title;

	/** ダイアログのメッセージ要素 */
	public String message;

	/** ダイアログの肯定ボタン要素 */
	public String label_positive;

	/** ダイアログの否定ボタン要素 */
	public String label_negative;

	/** ダイアログのタグ */
	public String tag;

	/** ダイアログの最小の高さ */
	public Integer minimum_height = 0;

	public boolean next_dismiss;
	/**
	 * Same one-element buffer role for next_dismiss.
	 */
	private boolean[] mNextNismiss = new boolean[1];

	/** ダイアログを表示した数 */
	public Integer num_create = 0;

	/** ダイアログに渡す引数XX（渡し先で適宜意味を変えてつかう） */
	public String str_param_01;

	public String str_param_02;

	/** ダイアログに渡す引数NN（渡し先で適宜意味を変えてつかう） */
	public Integer int_param_01 = 0;

	public Integer int_param_02 = 0;
	
	public CustomDialogDto() {}

	public CustomDialogDto(int dialog_id, String tag) {
		this.dialog_id = dialog_id;
		this.tag = tag;
	}

	public CustomDialogDto(Parcel in) {
		this.dialog_id = in.readInt();
		this.tag = in.readString();
		// Reading into the fixed one-element array works because writeToParcel writes exactly one
		// element from this same buffer.
		in.readBooleanArray(mIsActiity);
		this.is_actiity = mIsActiity[0];
		this.title = in.readString();
		this.message = in.readString();
		this.label_positive = in.readString();
		this.label_negative = in.readString();
		this.minimum_height = in.readInt();
		in.readBooleanArray(mNextNismiss);
		this.next_dismiss = mNextNismiss[0];
		this.num_create = in.readInt();
		this.str_param_01 = in.readString();
		this.str_param_02 = in.readString();
		this.int_param_01 = in.readInt();
		this.int_param_02 = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// dialog_id, minimum_height, num_create and both int params are unboxed, so none may be
		// null when written; they start at 0.
		dest.writeInt(this.dialog_id);
		dest.writeString(this.tag);
		mIsActiity[0] = this.is_actiity;
		dest.writeBooleanArray(mIsActiity);
		dest.writeString(this.title);
		dest.writeString(this.message);
		dest.writeString(this.label_positive);
		dest.writeString(this.label_negative);
		dest.writeInt(this.minimum_height);
		mNextNismiss[0] = this.next_dismiss;
		dest.writeBooleanArray(mNextNismiss);
		dest.writeInt(this.num_create);
		dest.writeString(this.str_param_01);
		dest.writeString(this.str_param_02);
		dest.writeInt(this.int_param_01);
		dest.writeInt(this.int_param_02);
	}

	/* モデルクラスのシリアライズ */
	public static final Parcelable.Creator<CustomDialogDto> CREATOR  = new Creator<CustomDialogDto>() {
		@Override
		public CustomDialogDto[] newArray(int size) {
			return new CustomDialogDto[size];
		}
		@Override
		public CustomDialogDto createFromParcel(Parcel source) {
			return new CustomDialogDto(source);
		}
	};
}
