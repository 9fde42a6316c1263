/*
 * Holds one zodiac sign's daily fortune: sign name, comment, lucky colour and item, a rank and
 * four fortune scores. It is parceled field by field, with each value passed through checkStr or
 * checkInt from ParcelableEx on the way out. The Parcel constructor rebuilds it in the same order,
 * and lists of these travel inside ApiResponseDivinationDataDivinationDto through CREATOR.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.osharetenki.util.ParcelableEx;

/**
 * APIレスポンスの星座別情報のDTO
 *
 */
public class ApiResponseDivinationDataDivinationConstellationDto extends ParcelableEx {
	/**
	 * 12星座
	 */
	public static final class Sign {
		/**
		 * Japanese names of the twelve signs, in the order the constant names give, from Aries to
		 * Pisces; they are String constants, so comparing them with sign needs equals rather than
		 * ==.
		 */
		public static final String ARIES = "牡羊座";
		public static final String TAURUS = "牡牛座";
		public static final String GEMINI = "双子座";
		public static final String CANCER = "蟹座";
		public static final String LEO = "獅子座";
		public static final String VIRGO = "乙女座";
		public static final String LIBRA = "天秤座";
		public static final String SCORPIO = "蠍座";
		public static final String SAGITTARIUS = "射手座";
		public static final String CAPRICORN = "山羊座";
		public static final String AQUARIUS = "水瓶座";
		public static final String PISCES = "魚座";
	}
	
	/** 星座名 */
	public String sign;

	/** 今日の占いコメント */
	public String comment;
	
	/** ラッキーカラー */
	public String color;
	
	/** ラッキーアイテム */
	public String item;
	
	/** ランク */
	public Integer rank;

	/** 運勢総合 */
	public Integer total;
	
	/** 愛情運 */
	public Integer love;
	
	/** 仕事運 */
	public Integer job;
	
	/** 金銭運 */
	public Integer money;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Four strings then five ints; the constructor below must read them back in exactly this
		// sequence, or every later field shifts onto the wrong value.
		dest.writeString(checkStr(this.sign));
		dest.writeString(checkStr(this.comment));
		dest.writeString(checkStr(this.color));
		dest.writeString(checkStr(this.item));
		dest.writeInt(checkInt(this.rank));
		dest.writeInt(checkInt(this.total));
		dest.writeInt(checkInt(this.love));
		dest.writeInt(checkInt(this.job));
		dest.writeInt(checkInt(this.money));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public ApiResponseDivinationDataDivinationConstellationDto(Parcel in) {
		this.sign = in.readString();
		this.comment = in.readString();
		this.color = in.readString();
		this.item = in.readString();
		// readInt returns a primitive that is boxed into these Integer fields, so they are never
		// null after unparceling.
		this.rank = in.readInt();
		this.total = in.readInt();
		this.love = in.readInt();
		this.job = in.readInt();
		this.money = in.readInt();
	}

	public static final Parcelable.Creator<ApiResponseDivinationDataDivinationConstellationDto> CREATOR = new Parcelable.Creator<ApiResponseDivinationDataDivinationConstellationDto>() {
		public ApiResponseDivinationDataDivinationConstellationDto createFromParcel(Parcel source) {
			return new ApiResponseDivinationDataDivinationConstellationDto(source);
		}

		public ApiResponseDivinationDataDivinationConstellationDto[] newArray(int size) {
			return new ApiResponseDivinationDataDivinationConstellationDto[size];
		}
	};
}
