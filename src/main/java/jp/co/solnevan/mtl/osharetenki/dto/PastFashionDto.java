package jp.co.solnevan.mtl.osharetenki.dto;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePastFashionDataContentsDto;

/**
 * 過去のファッションのカードの要素を格納するDTO
 * 
 *
 */
public class PastFashionDto {

	/**過去のファッションコンテンツの情報*/
	public ApiResponsePastFashionDataContentsDto contents;
	
	/**コンテンツリストから抽出する際の抽出対象index番号*/
	public int indexOfEachFashionCategory;

}
