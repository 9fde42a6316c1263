package jp.co.solnevan.mtl.osharetenki.dto;

import jp.co.solnevan.mtl.osharetenki.adapter.TimeLineListAdapter;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;

/**
 * コーディネート一覧で表示されるカードの要素を格納するDTO
 * 
 * 
 */
public class TimeLineItemDto {

	/**タイムラインコンテンツの情報*/
	public ApiResponseTimeLineDataContentsDto contents;
	
	/**コンテンツリストから抽出する際の抽出対象index番号*/
	public int indexOfEachFashionCategory;

	/**このitemのviewHolder*/
	public TimeLineListAdapter.ViewHolder bindingViewHolder;
	
	/*impression判定用各種フラグ*/
	/**最初の占いカードのimpressionフラグ*/
	public boolean isImpressionForFirstDivination;
	
	/**占いカードのimpressionフラグ*/
	public boolean isImpressionForDivination;
	
	/**最後のcardのimpressionフラグ*/
	public boolean isImpressionForFooter;
	

}
