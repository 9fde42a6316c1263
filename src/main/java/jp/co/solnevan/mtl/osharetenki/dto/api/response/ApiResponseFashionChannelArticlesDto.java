/*
 * Wraps the article-list response: an outer holder with a single data field whose nested class
 * carries the result code, the article entries and an optional error. Parceling nests the same
 * way, writing data as a Parcelable with its class name, and inside it the result int, a typed
 * list of articles and the error Parcelable, read back in that order.
 */
package jp.co.solnevan.mtl.osharetenki.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;

/**
 * APIレスポンスのおしゃチャン記事別データのDTO
 *
 */
public class ApiResponseFashionChannelArticlesDto implements Parcelable {
	
	@Expose
	private FashionChannelArticleDto data;
	
	public FashionChannelArticleDto getData() {
		return data;
	}

	public void setData(FashionChannelArticleDto data) {
		this.data = data;
	}

    public static class FashionChannelArticleDto implements Parcelable {
    	
    	@Expose
    	private int result;
    	@Expose
		private ArrayList<ApiResponseFashionChannelArticleDto> articles;
    	@Expose
    	private ApiResponseFashionChannelErrorDto error;
    	
    	/**
    	 * Reads in the order writeToParcel writes: result, then the typed article list through the
    	 * article CREATOR, then the error, whose class name in the parcel is resolved with the
    	 * error DTO's class loader.
    	 */
    	protected FashionChannelArticleDto(Parcel in) {
    		this.result = in.readInt();
    		this.articles = in.createTypedArrayList(ApiResponseFashionChannelArticleDto.CREATOR);
    		this.error = (ApiResponseFashionChannelErrorDto) in.readParcelable(ApiResponseFashionChannelErrorDto.class.getClassLoader());
        }
    	
    	@Override
    	public void writeToParcel(Parcel dest, int flags) {
    		dest.writeInt(this.result);
    		// A null articles list is written as -1 and comes back null; a null error likewise
    		// comes back null from readParcelable.
    		dest.writeTypedList(this.articles);
    		dest.writeParcelable(this.error, flags);
    	}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public ArrayList<ApiResponseFashionChannelArticleDto> getArticles() {
			return articles;
		}

		public void setArticles(ArrayList<ApiResponseFashionChannelArticleDto> articles) {
			this.articles = articles;
		}

		public ApiResponseFashionChannelErrorDto getError() {
			return error;
		}

		public void setError(ApiResponseFashionChannelErrorDto error) {
			this.error = error;
		}

		@Override
    	public int describeContents() {
    		return 0;
    	}

    	public static final Parcelable.Creator<FashionChannelArticleDto> CREATOR 
        = new Creator<FashionChannelArticleDto>() {
            public FashionChannelArticleDto createFromParcel(Parcel in) {
                return new FashionChannelArticleDto(in);
            }

            public FashionChannelArticleDto[] newArray(int size) {
                return new FashionChannelArticleDto[size];
            }
        };
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.data, flags);
	}
    
    @Override
	public int describeContents() {
		return 0;
	}
    
    protected ApiResponseFashionChannelArticlesDto(Parcel in) {
    	// Uses the nested class's loader so the class name written by writeParcelable resolves to
    	// FashionChannelArticleDto and its CREATOR; a null data field comes back null.
    	this.data = (FashionChannelArticleDto) in.readParcelable(FashionChannelArticleDto.class.getClassLoader());
    }
	
	public static final Parcelable.Creator<ApiResponseFashionChannelArticlesDto> CREATOR 
    = new Parcelable.Creator<ApiResponseFashionChannelArticlesDto>() {
        public ApiResponseFashionChannelArticlesDto createFromParcel(Parcel in) {
            return new ApiResponseFashionChannelArticlesDto(in);
        }

        public ApiResponseFashionChannelArticlesDto[] newArray(int size) {
            return new ApiResponseFashionChannelArticlesDto[size];
        }
    };
}
