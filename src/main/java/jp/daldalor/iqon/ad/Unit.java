/*
 * Holds one ad parsed from a placement response and carries out its click and impression
 * reporting. The constructor fills the fields through parse, which reads the required info block
 * and then the optional impression, placement and ad objects; the ad fields are only set when the
 * ad object is present. onClick opens the landing URL or the store page depending on type, and for
 * install ads also sends a click request. sendImpression requests the impression URL, guarded by a
 * sent flag kept on the Impression object so repeated calls do not resend.
 */
package jp.daldalor.iqon.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告情報格納クラス
 *
 */
public class Unit implements Cloneable {

	// 広告タイプ
	// Web
	public static final String AD_TYPE_WEB = "web";
	// インストール
	public static final String AD_TYPE_INSTALL = "install";

	// 成功ステータスコード
	private static final int STATUS_CODE_SUCCESS = 200;

	// インプレッション
	private Impression impression;
	// プレースメント
	private Placement placement;
	// ステータスコード
	private int statusCode;
	// ステータスメッセージ
	private String statusMessage;
	// 広告ID
	private String adId;
	// 広告タイプ
	private String type;
	// 広告タイトル
	private String title;
	// 広告説明
	private String description;
	// スポンサー画像URL
	private String urlImageSponsor;
	// スポンサー名
	private String sponsorName;
	// 小サイズ画像URL
	private String urlImageSmall;
	// 大サイズ画像URL
	private String urlImageBig;
	// 縦バナー画像URL
	private String urlImageVerticalBanner;
	// フルバナー画像URL
	private String urlImageFullBanner;
	// ランディングURL
	private String urlLp;
	// 課金タイプ
	private String bidType;
	// パッケージID
	private String packageId;
	// 内部webviewを表示するかどうか
	private boolean isInAppWebView;

	/**
	 * コンストラクタ
	 *
	 * @param jo
	 *            JSONObject
	 */
	public Unit(final JSONObject jo) throws Exception {
		// A missing required key makes parse throw, so the constructor fails instead of returning
		// a Unit with that field unset.
		parse(jo);
	}

	public String getType() {
		return this.type;
	}

	public String getBidType() {
		return this.bidType;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public String getSponsorName() {
		return this.sponsorName;
	}

	public String getUrlImageSponsor() {
		return this.urlImageSponsor;
	}

	public String getUrlImageSmall() {
		return this.urlImageSmall;
	}

	public String getUrlImageBig() {
		return this.urlImageBig;
	}

	public String getUrlImageVerticalBanner() {
		return this.urlImageVerticalBanner;
	}

	public String getUrlImageFullBanner() {
		return this.urlImageFullBanner;
	}

	protected Impression getImpression() {
		return this.impression;
	}

	protected Placement getPlacement() {
		return this.placement;
	}

	public boolean isInAppWebView() {
		return this.isInAppWebView;
	}

	public String getUrlLp() {
		return this.urlLp;
	}

	/**
	 * このUnitのコピーを作成して Unitクラスのインスタンスとして返します<br>
	 *
	 * @return このインスタンスのコピー
	 */
	@Override
	public Unit clone() {
		Unit c;
		try {
			// super.clone is a shallow copy: the copy shares the same Impression and Placement
			// objects, so the impression-sent flag is shared between original and copy.
			c = (Unit) super.clone();
			return c;
		} catch (final CloneNotSupportedException e) {
			// Unit implements Cloneable, so Object.clone does not throw this for it.
			return null;
		}
	}

	/**
	 * クリック時に呼び出されます<br>
	 *
	 * @param context
	 *            アプリケーションのコンテキスト
	 */
	public void onClick(final Context context) {
		// type is only set when the response had an ad object; a type other than web or install
		// does nothing.
		if (this.type.equals(AD_TYPE_WEB)) {
			intentToBrowser(context);
		} else if (this.type.equals(AD_TYPE_INSTALL)) {
			Logger.output("CLICK_INSTALL", String.valueOf(this.packageId));
			intentToGooglePlayStore(context);
			// Only install ads send a separate click request; web clicks just open the browser.
			sendClick(context);
		}
	}

	private void intentToBrowser(final Context context) {
		// ブラウザアプリへ
		Uri uri = Uri.parse(this.urlLp);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets the activity start from a non-Activity context such as the application
		// context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private void intentToGooglePlayStore(final Context context) {
		try {
			// GooglePlayStoreアプリへ
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ this.packageId));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (final ActivityNotFoundException e) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=" + this.packageId));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * JSONObjectの内容をUnitインスタンスに書き込みます
	 *
	 * @param jo
	 */
	private void parse(final JSONObject jo) throws Exception {
		// info is required: without it getJSONObject throws and no Unit is built.
		JSONObject info = jo.getJSONObject("info");
		this.statusCode = info.getInt("status");
		this.statusMessage = info.getString("message");
		// isNull is true for both a missing key and a JSON null, so either leaves the field null.
		if (!jo.isNull("impression")) {
			this.impression = new Impression(jo.getJSONObject("impression"));
		}
		if (!jo.isNull("placement")) {
			this.placement = new Placement(jo.getJSONObject("placement"));
		}
		if (!jo.isNull("ad")) {
			parseAd(jo.getJSONObject("ad"));
		}
	}

	/**
	 * 広告情報のJSONObjectの内容をUnitインスタンスに書き込みます
	 *
	 * @param jo
	 */
	private void parseAd(final JSONObject jo) throws JSONException {
		// Every ad key except inapp_view_flag is required; getString throws JSONException if one
		// is missing.
		this.adId = jo.getString("id");
		this.type = jo.getString("type");
		this.bidType = jo.getString("bid_type");
		this.title = jo.getString("title");
		this.description = jo.getString("description");
		JSONObject jsonImage = jo.getJSONObject("images");
		this.urlImageSmall = jsonImage.getString("small");
		this.urlImageBig = jsonImage.getString("large");
		this.urlImageVerticalBanner = jsonImage.getString("vertical_banner");
		this.urlImageFullBanner = jsonImage.getString("full_banner");
		JSONObject user = jo.getJSONObject("user");
		this.urlImageSponsor = user.getString("image");
		this.sponsorName = user.getString("name");
		this.urlLp = jo.getString("link");
		this.packageId = jo.getString("application_id");
		// Only the value 1 enables the in-app view; a missing flag defaults to 0, and a value such
		// as 2 also gives false.
		this.isInAppWebView = jo.optInt("inapp_view_flag", 0) == 1;
	}

	/**
	 * インプレッションを送信します<br>
	 * 送信済みの場合は送信しません<br>
	 *
	 * @param context
	 *            アプリケーションのコンテキスト
	 */
	public void sendImpression(final Context context) {
		try {
			// If the response had no impression object this dereference throws and the outer catch
			// swallows it, so nothing is sent.
			if (impression.isImpRessionSent) {
				Logger.output("IMP", "Already Sent Impression");
			} else {
				Logger.output("IMP", "Send Impression");
				// The flag is set before the request starts, so repeated calls while it is in
				// flight are skipped; onPostExecute clears it on failure.
				impression.isImpRessionSent = true;
				new AsyncTask<Void, Void, HttpRequest>() {
					@Override
					protected HttpRequest doInBackground(final Void... params) {
						HttpRequest req = null;
						try {
							req = new HttpRequest();
							req.setUserAgentString(Config.getInstance(context).getUserAgent());
							req.executeGet(impression.getUrl());
						} catch (final Exception e) {
							e.printStackTrace();
							req = null;
						}
						return req;
					}

					@Override
					protected void onPostExecute(final HttpRequest req) {
						try {
							if (req == null) {
								// The request failed, so a later call can send again.
								impression.isImpRessionSent = false;
								return;
							}
							// Only a 200 counts as sent; any other code clears the flag so a later
							// call tries again.
							if (req.getResponseCode() == Unit.STATUS_CODE_SUCCESS) {
								Logger.output("IMP", "Send Impression Success");
							} else {
								Logger.output("IMP",
										"Send Impression Failed:"
												+ String.valueOf(req.getResponseCode()));
								impression.isImpRessionSent = false;
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void sendClick(final Context context) {
		try {
			// The check repeats onClick's, so a call for a web ad would send nothing.
			if (type.equals(AD_TYPE_INSTALL)) {
				new AsyncTask<Void, Void, HttpRequest>() {
					@Override
					protected HttpRequest doInBackground(final Void... params) {
						HttpRequest req = null;
						try {
							req = new HttpRequest();
							req.setUserAgentString(Config.getInstance(context).getUserAgent());
							// For install ads the click is recorded by requesting the landing URL
							// in the background, not by opening it.
							req.executeGet(urlLp);
						} catch (final Exception e) {
							e.printStackTrace();
							req = null;
						}
						return req;
					}

					@Override
					protected void onPostExecute(final HttpRequest req) {
						try {
							// A null request from doInBackground throws here and is only printed,
							// so a failed click is neither logged as failed nor retried.
							if (req.getResponseCode() == Unit.STATUS_CODE_SUCCESS) {
								Logger.output("CLICK", "Send Click Success");
							} else {
								Logger.output("CLICK",
										"Send Click Failed:"
												+ String.valueOf(req.getResponseCode()));
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}.execute();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * プレースメントクラス
	 *
	 */
	protected class Placement {
		private String id;
		private String type;

		/**
		 * コンストラクタ
		 *
		 * @param jo
		 */
		public Placement(final JSONObject jo) throws JSONException {
			parse(jo);
		}

		public String getId() {
			return this.id;
		}

		public String getType() {
			return this.type;
		}

		private void parse(final JSONObject jo) throws JSONException {
			this.id = jo.getString("id");
			// The placement type is read from the placement_type key, not type.
			this.type = jo.getString("placement_type");
		}
	}

	/**
	 * インプレッションクラス
	 *
	 */
	protected class Impression {
		private String id;
		private String url;
		/**
		 * Read and written directly by the enclosing Unit's sendImpression, which as the outer
		 * class can reach this private field.
		 */
		private boolean isImpRessionSent;

		/**
		 * コンストラクタ
		 *
		 * @param jo
		 */
		public Impression(final JSONObject jo) throws JSONException {
			parse(jo);
			// Starts unsent. sendImpression sets it, and clears it again when the request fails or
			// gets a non-200 response.
			this.isImpRessionSent = false;
		}

		public String getId() {
			return this.id;
		}

		public String getUrl() {
			return this.url;
		}

		private void parse(final JSONObject jo) throws JSONException {
			this.id = jo.getString("id");
			this.url = jo.getString("link");
		}
	}
}
