package jp.co.solnevan.mtl.osharetenki.task;

/**
 * Callbacks for one request. The id tells requests apart, and NO_ID is used when none applies.
 */
public interface APIResultListener {
	
	// 該当のId無し
	public static final int NO_ID = -1;
	
	// キャンセル時
	public static final String CANCEL = "cancel";
	
	/**
	 * リクエスト成功時
	 * @param responseData レスポンスデータ
	 * @param id 各リクエストを区別するためのID
	 */
	public void onResult(int id ,int responseCode, String responseData);

	/**
	 * リクエスト失敗時
	 * @param err エラー内容
	 * @param id 各リクエストを区別するためのID
	 */
	public void onError(int id, int responseCode, String err, int errType);
}
