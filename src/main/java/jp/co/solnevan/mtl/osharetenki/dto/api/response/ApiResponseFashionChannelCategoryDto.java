/*
 * Holds one fashion-channel category with its id, name and article entries from the JSON, plus
 * client-side state: an update time, whether the category impression log was sent and whether it
 * is the category on display. It is parceled field by field in a fixed order that the protected
 * constructor reads back, so both must be edited together; the top-level DTO carries a list of
 * these.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンスのおしゃチャン記事分類別データのDTO
 *
 */
public class ApiResponseFashionChannelCategoryDto implements Parcelable {
	@Expose
	private int category_id;
	@Expose
	private String category_name;
	/**
	 * Declared as List but filled from a parcel as an ArrayList, and setArticles accepts only an
	 * ArrayList.
	 */
	@Expose
	private List<ApiResponseFashionChannelArticleDto> articles;
	
	/** 分類データ更新日時 */
	private Long updatedAt;
	
	/** 分類のインプレッションログを送信された場合True */
	private boolean isSendCategoryImpLog = false;
	
	/** 表示中の分類かどうか */
	private boolean isSelected = false;
	
	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public List<ApiResponseFashionChannelArticleDto> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<ApiResponseFashionChannelArticleDto> articles) {
		this.articles = articles;
	}

	public boolean isSendCategoryImpLog() {
		return isSendCategoryImpLog;
	}

	public void setSendCategoryImpLog(boolean isSendCategoryImpLog) {
		this.isSendCategoryImpLog = isSendCategoryImpLog;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.category_id);
		dest.writeString(this.category_name);
		// Each article entry is written without its class name and rebuilt through the article
		// DTO's CREATOR; a null list is written as -1 and comes back null.
		dest.writeTypedList(this.articles);
		// updatedAt uses a presence byte: 0 alone for null, or 1 followed by the long, so 500 is
		// written as byte 1 then long 500.
		if (updatedAt == null) {
			dest.writeByte((byte)0);
		} else {
			dest.writeByte((byte)1);
			dest.writeLong(updatedAt.longValue());
		}

		// Both flags travel as one byte each and read back true for any nonzero byte.
		dest.writeByte((byte)(isSendCategoryImpLog ? 1 : 0));
		dest.writeByte((byte)(isSelected ? 1 : 0));
	}
	
	protected ApiResponseFashionChannelCategoryDto(Parcel in) {
		this.category_id = in.readInt();
		this.category_name = in.readString();
		this.articles = in.createTypedArrayList(ApiResponseFashionChannelArticleDto.CREATOR);
		if (in.readByte() == 0) {
			updatedAt = null;
		} else {
			updatedAt = Long.valueOf(in.readLong());
		}
		isSendCategoryImpLog = (in.readByte() != 0);
		isSelected = (in.readByte() != 0);
	}
	
	public static final Parcelable.Creator<ApiResponseFashionChannelCategoryDto> CREATOR 
    = new Creator<ApiResponseFashionChannelCategoryDto>() {
        public ApiResponseFashionChannelCategoryDto createFromParcel(Parcel in) {
            return new ApiResponseFashionChannelCategoryDto(in);
        }

        public ApiResponseFashionChannelCategoryDto[] newArray(int size) {
            return new ApiResponseFashionChannelCategoryDto[size];
        }
    };
}
