/*
 * Holds one feedback submission. The user text, the optional rating and the extension map are
 * fixed at construction. The app and device values are filled in later through addSystemValues.
 * toParam flattens all of it into an ordered key-value list for the request. It is Serializable
 * with a fixed serialVersionUID.
 */
package calvizo.sds.ws.dto.feedback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvizo.core.util.KeyValue;
import calvizo.core.util.StringUtil;

/**
 * フィードバック送信時リクエストDto
 */
public class FeedbackRequestDto implements Serializable {
	
	/**
	 * Changing this id or the field set affects reading back instances that were serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	/** SDS用の拡張項目キーのフォーマット */
	private static final String SDS_EX_ITEM_KEY_FORMAT = "exItems(%s)";
	
	private final String mOpinionInfo;
	private final Integer mRate;
	/**
	 * The caller's map is stored by reference, so later changes to it appear in toParam.
	 */
	private final java.util.Map<String, String> mExItems;
	
	/* ↓システムランゲージ */
	
	private String mAppKey;
	
	private String mAppIdText;
	
	private String mVersionName;
	
	private String mDeviceId;
	
	private String mOsVersion;
	
	private String mDeviceName;
	
	private String mModelName;
	
	/* ↑システムランゲージ */
	
	/**
	 * コンストラクタ
	 * 
	 * @param opinionInfo
	 *            ユーザ入力情報
	 * @param rate
	 *            評価値
	 * @param exItems
	 *            拡張項目群
	 */
	public FeedbackRequestDto(final String opinionInfo, final Integer rate,
			final Map<String, String> exItems) {
		this.mOpinionInfo = opinionInfo;
		this.mRate = rate;
		this.mExItems = exItems;
	}
	
	/**
	 * システム要因のデータを追加する
	 */
	public void addSystemValues(final String appKey, final String appIdText,
			final String versionName, final String deviceId,
			final String osVersion, final String deviceName,
			final String modelName) {
		// Until this is called, all seven values are null, and toParam still emits their keys with
		// null values.
		this.mAppKey = appKey;
		this.mAppIdText = appIdText;
		this.mVersionName = versionName;
		this.mDeviceId = deviceId;
		this.mOsVersion = osVersion;
		this.mDeviceName = deviceName;
		this.mModelName = modelName;
	}
	
	/**
	 * パラメータ化
	 */
	public List<KeyValue<String, String>> toParam() {
		List<KeyValue<String, String>> ret = new ArrayList<KeyValue<String, String>>();
		
		// The rating is optional. A null rating omits the key entirely, while 4 gives ("rate",
		// "4").
		if (this.mRate != null) {
			ret.add(new KeyValue<String, String>("rate", String
					.valueOf(this.mRate)));
		}
		// Added even when null, unlike the rate.
		ret.add(new KeyValue<String, String>("opinionInfo", this.mOpinionInfo));
		if (this.mExItems != null) {
			for (String key : this.mExItems.keySet()) {
				final String value = this.mExItems.get(key);
				// Entries follow the map's keySet iteration order. For example, key "color" with a
				// null or empty value becomes ("exItems(color)", "").
				ret.add(new KeyValue<String, String>(String.format(
						SDS_EX_ITEM_KEY_FORMAT, key), StringUtil
						.isEmpty(value) ? "" : value));
			}
		}
		
		// システムランゲージの設定
		ret.add(new KeyValue<String, String>("appKey", this.mAppKey));
		ret.add(new KeyValue<String, String>("appIdText", this.mAppIdText));
		ret.add(new KeyValue<String, String>("versionName", this.mVersionName));
		ret.add(new KeyValue<String, String>("deviceId", this.mDeviceId));
		ret.add(new KeyValue<String, String>("osVersion", this.mOsVersion));
		ret.add(new KeyValue<String, String>("deviceName", this.mDeviceName));
		ret.add(new KeyValue<String, String>("modelName", this.mModelName));
		// The order is rate, opinionInfo, the extension items, then the seven system entries. With
		// no rate and no extension items, the list holds 8 entries.
		return ret;
	}
}
