package jp.co.solnevan.mtl.osharetenki.task;

import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;

/**
 * Timeline callbacks. Unlike APIResultListener, results carry the view manager, and errors carry
 * the city code instead of an error string and type.
 */
public interface APITimeLineResultListener {
	// 該当のId無し
	public static final int NO_ID = -1;
	
	// キャンセル時
	public static final String CANCEL = "cancel";

	/**
     * リクエスト成功時
     *
     * @param responseData レスポンスデータ
     * @param id タスクを区別するためのID
     */

    public void onResult(
            int id,
            String responseData,
            MainActivityViewManager viewMgr,
            Boolean isVer3Response,
            Long gpsUpdateTime);

    /**
     * エラーレスポンス時の処理
     *
     * @param cityCode 地域コード
     * @param responseCode レスポンスコード
     * @param viewMgr
     * @param id タスクを区別するためのID
     */
    public void onError(
            int id,
            String cityCode,
            int responseCode,
            MainActivityViewManager viewMgr);
}
