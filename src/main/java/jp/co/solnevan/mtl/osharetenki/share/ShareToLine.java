package jp.co.solnevan.mtl.osharetenki.share;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.api.S3Constants;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePutImageUrlDto;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * LINEへの共有
 *
 */
@SuppressWarnings("deprecation")
public class ShareToLine extends ShareTarget {
	/** 共用HEADER */
	private static final String LINE_DATA_HEADER = "line://msg/text/";
	/** ラインパッケージ名 */
	private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
	/** 共有短縮Url */
	private StringBuilder mShortUrl = null;

	/** API通信でPUTの署名付きURL */
	private ApiResponsePutImageUrlDto mPutImageUrlDto;

	/**
	 * ShareToLineコンストラクター
	 * @param activity activity
	 * @param fragment fragment
	 * @param shareMessage shareMessage
	 * @param parentView parentView
	 */
	public ShareToLine(RecruitWeatherBaseActivity activity, Fragment fragment, String shareMessage, View parentView) {
		super(activity, fragment, shareMessage, parentView, null);
	}

	@Override
	public void destroy() {
		OkClient.cancelAll();
	}

	/**
	 * Once mShortUrl is set, later calls skip capture and upload and open LINE again with the same
	 * link. Within this class, the loading indicator shown here is closed only after startActivity
	 * succeeds.
	 */
	@Override
	public void share(final String editedMessage, boolean isUpdateType) {
		mActivity.showLoading();
		// 一度ライン用URLを取得したことがある場合はそれを流用してLINEを起動する
		if (mShortUrl == null) {
			shareLine(editedMessage, isUpdateType);
		} else {
			startLineApp();
		}
	}

	/**
	 * シェア用画像取得+アップロード処理+LINEアプリ起動
	 * @param editedMessage 直接入力メッセージ
	 * @param isUpdateType 戦略的鮮度
	 */
	private void shareLine(final String editedMessage, boolean isUpdateType) {
		// 画像生成
		boolean result = captureShareImage(editedMessage, isUpdateType);
		// A failed capture returns before any network call and shows no dialog here.
		if (!result) {
			// キャプション処理に失敗した場合は連打防止を解除
			Exclusive.mOnClickExclusiveShareFlag = false;
			setExecution(false);
			return;
		}

		// ライン起動
		final Intent lineIntent = new Intent();
		lineIntent.setAction(Intent.ACTION_VIEW);
		lineIntent.setData(Uri.parse(LINE_DATA_HEADER));
		lineIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// インストールチェック
		String activityName = null;
		String packageName = null;
		final List<ResolveInfo> resolveList = mActivity.getPackageManager().queryIntentActivities(
				lineIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveList) {
			if (LINE_PACKAGE_NAME.equals(info.activityInfo.packageName)) {
				activityName = info.activityInfo.name;
				packageName = info.activityInfo.packageName;
				break;
			}
		}
		// LINEアプリがはいっていない
		if (activityName == null || packageName == null) {
			showErrorMessageDialog(mActivity.getString(R.string.popup_error_share_not_found_app_text));
			return;
		}

		// UIスレッドで少しディレイをかける
		new Handler().postDelayed(new Runnable() {
			// new Handler() with no argument binds to the calling thread's looper, so the
			// image-URL request starts 100 ms later on that thread.
			@Override
			public void run() {
				// 画像PUT用URL取得のAPI通信を実施
				WeatherAPI.runGetImageUrl(mActivity.getApplicationContext(), callbackGetImageUrl);
			}
		}, 100);
	}

	/**
	 * API通信Callback取得用画像PUTURL取得
	 */
	private Callback callbackGetImageUrl = new Callback() {

		@Override
		public void onFailure(Call call, IOException e) {
			// The activity or fragment may be gone when the reply arrives, and without them no
			// dialog can be shown, so the failure is dropped.
			if (mActivity == null || fragment == null) {
				return;
			}
			showErrorDialog();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// The same guard also covers a finishing activity, because the upload step below needs
			// its application context.
			if (mActivity == null || fragment == null
					|| mActivity.isFinishing() || mActivity.getApplicationContext() == null) {
				return;
			}

			if (response.isSuccessful()) {
				String body = response.body().string();
				if (body != null) {
					try {
						// A body that is not valid JSON for the DTO throws JsonParseException and
						// is treated like a missing result.
						mPutImageUrlDto = new Gson().fromJson(body, ApiResponsePutImageUrlDto.class);
					} catch (JsonParseException e) {
						mPutImageUrlDto = null;
					}
					// url is the PUT target and filename is needed later for the link, so both
					// must be present. The body of the PUT is mShareImageFile from the base class.
					if (mPutImageUrlDto != null
							&& mPutImageUrlDto.url != null
							&& mPutImageUrlDto.filename != null) {
						// S3への画像PUT処理
						S3Manager.runPutImageAPI(mActivity.getApplicationContext(), callbackPutImage, mPutImageUrlDto.url, mShareImageFile);
					} else {
						showErrorDialog();
					}
				} else {
					showErrorDialog();
				}

			} else {
				showErrorDialog();
			}
		}
	};

	/**
	 * S3画像アップロード処理CallBack
	 */
	private Callback callbackPutImage = new Callback() {

		@Override
		public void onFailure(Call call, IOException e) {
			showErrorDialog();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// createShortUrl must run first, because startLineApp appends mShortUrl to the text.
			if (response.isSuccessful()) {
				// 取得したfilenameをもとに短縮Url生成
				createShortUrl();

				// ライン起動
				startLineApp();
			} else {
				showErrorDialog();
			}
		}
	};

	/**
	 * 取得したfilenameをもとに短縮Url生成<br>
	 * http:// + アップロード先バケット名 + / + filename
	 * <p>短縮Url + キャプションがline共有用Urlになる
	 */
	private void createShortUrl() {
		if (mPutImageUrlDto != null && mPutImageUrlDto.filename != null) {
			mShortUrl = new StringBuilder("\nhttp://");
			mShortUrl.append(S3Constants.getUploadBucketName(mActivity.getApplicationContext())).append("/");
			mShortUrl.append(mPutImageUrlDto.filename);
		}
	}

	/**
	 * LINEアプリ起動
	 */
	private void startLineApp() {
		// シェア文言作成
		String shareText = null;
		try {
			final StringBuilder builder = new StringBuilder(shareMessage);
			// [short-url]間には半角スペース入れる
			builder.append(" ");
			builder.append(mShortUrl);

			// UTF-8でURLエンコード
			shareText = URLEncoder.encode(builder.toString(), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			showErrorDialog();
			return;
		} catch (Exception e) {
			showErrorDialog();
			return;
		}

		// FLAG_ACTIVITY_NEW_TASK opens LINE in its own task.
		final Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setData(Uri.parse(LINE_DATA_HEADER + shareText));
		try {
			fragment.startActivity(shareIntent);
			mActivity.closeLoading();
		} catch (ActivityNotFoundException e) {
			showErrorMessageDialog(mActivity.getString(R.string.popup_error_share_not_found_app_text));
		} catch (Exception e) {
			showErrorDialog();
		}
	}
}
