/*
 * Static helpers for push registration. State lives in the private "gcm_preferences"
 * SharedPreferences: the stored registration ID, the app versionCode saved with it and an
 * id-changed flag. checkPlayServices verifies Google Play services and shows an error dialog
 * through a handler supplied beforehand by setHandler. checkRegistrationId can require a Google
 * account, then starts GCMRegistrationService. callRegisterUserAPI sends the stored ID to the
 * server and saves the user ID that comes back.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegisterUserDto;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

public class GCMUtils
{
	public static final String GCM_PREFERENCES_NAME = "gcm_preferences";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String ID_CHANGED = "id_changed";

	/**
	 * Passed as the request code to getErrorDialog so the activity can identify the resolution
	 * result.
	 */
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	// エラーダイアログ表示用のハンドラ
	private static Handler handler = null;

	/**
	 * エラーダイアログ表示に使うハンドラを設定する。
	 *
	 * @param handler
	 */
	public static void setHandler(Handler handler)
	{
		// Must be set before checkPlayServices; while it is null, recoverable errors show no
		// dialog.
		GCMUtils.handler = handler;
	}

	/**
	 * 動作チェックします。
	 */
	public static boolean checkPlayServices(final Activity activity)
	{
		// True only when services report SUCCESS. A null or finishing activity, or any other
		// result code, returns false.
		boolean result = false;

		if (activity != null && !activity.isFinishing())
		{
			Context context = activity.getApplicationContext();

			final int resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS)
			{
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)
						&& handler != null)
				{
					final Runnable showDialog = new Runnable()
					{
						@Override
						public void run()
						{
							final Dialog dialog = GooglePlayServicesUtil
									.getErrorDialog(resultCode, activity,
											PLAY_SERVICES_RESOLUTION_REQUEST);
							dialog.show();
						}
					};

					// The dialog is built and shown when the handler runs the Runnable, on that
					// handler's thread.
					handler.post(showDialog);
				}
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * registraionId のチエックを行う。 バックグラウンドで実行される。
	 */
	public static void checkRegistrationId(Context context)
	{
		checkRegistrationId(context, true);
	}

	/**
	 * registraionId のチエックを行う。 バックグラウンドで実行される。
	 */
	public static void checkRegistrationId(Context context,
			boolean needCheckAccount)
	{
		// Every exception, including one from the account lookup, is swallowed, so the caller gets
		// no failure signal.
		try
		{
			if (needCheckAccount)
			{
				Account[] accounts = CommonUtilities
						.getGoogleAccounts(context);
				if (accounts.length <= 0)
				{
					// Google アカウントが設定されていなければ実行しない
					return;
				}
			}
			registerInBackground(context);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * このアプリの RegistrationIdを取得する。
	 *
	 * @param context
	 * @return ない場合は空文字を返す。
	 */
	public static String getRegistrationId(Context context)
	{
		// The "" default means the result is never null; an empty string means no ID is stored.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty())
		{
			registrationId = "";
		}
		return registrationId;
	}

	/**
	 * GCM接続の状態を取得
	 *
	 * @param context
	 * @return
	 */
	public static boolean isRegistrationIdChanged(Context context)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		return prefs.getBoolean(ID_CHANGED, false);
	}

	/**
	 * registraion id などの共有プレファレンスを取得する。
	 *
	 * @param context
	 * @return
	 */
	private static SharedPreferences getGCMPreferences(Context context)
	{
		return context.getSharedPreferences(GCM_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * RegistrationId の取得と登録をバックグラウンドのサービスで行う。
	 */
	public static void registerInBackground(Context context)
	{
		Intent intent = new Intent(context, GCMRegistrationService.class);
		context.startService(intent);
	}

	/**
	 * Registration id を 保存します。
	 *
	 * @param context
	 * @param registerId
	 */
	public static void storeRegistrationId(Context context, String registerId)
	{
		// The comparison runs before the overwrite. ID_CHANGED is set to true only when the ID
		// differs and is never cleared here; only setRegistrationIdChanged resets it.
		String regid = getRegistrationId(context);
		boolean isChanged = !registerId.equals(regid);

		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, registerId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

		if (isChanged)
		{
			editor.putBoolean(ID_CHANGED, true);
		}

		// commit writes synchronously, so later reads in the same process see the new ID.
		editor.commit();
	}

	/**
	 * GCM接続確認用にID変更状態を保持する
	 *
	 * @param context
	 * @param flag
	 */
	public static void setRegistrationIdChanged(Context context, boolean flag)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ID_CHANGED, flag);
		editor.commit();
	}

	/**
	 * アプリバージョンを取得します。
	 *
	 * @param context
	 * @return
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// This versionCode is what storeRegistrationId saves next to the ID.
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * GCM ユーザ登録チェック
	 *
	 * @param context
	 */
	public static void callRegisterUserAPI(final Context context,
			final APIResultListener listener)
	{
		// With no stored ID the method does nothing, and the listener is never called.
		String regId = GCMUtils.getRegistrationId(context);
		if (regId != null && regId.length() > 0)
		{
			final Callback callback = new Callback()
			{
				@Override
				public void onResponse(final Call call, final Response response)
						throws IOException
				{
					// On success the body is parsed with Gson, and its data.user_id is saved
					// before the listener receives the raw JSON.
					if (response.isSuccessful())
					{
						final String json = response.body().string();

						ApiResponseRegisterUserDto dtoResult = new Gson()
								.fromJson(json, ApiResponseRegisterUserDto.class);

						// 返ってきたユーザ ID を保存
						PreferenceUtils.setUserId(context,
								dtoResult.data.user_id);

						if (listener != null)
						{
							listener.onResult(
									5, -1, json);
						}
					}
					else
					{
						// A non-success response closes the body and reports the HTTP message to
						// the listener.
						response.body().close();
						if (listener != null)
						{
							listener.onError(5,
									-1, response.message(), 99);
						}
					}
				}

				@Override
				public void onFailure(final Call call, final IOException e)
				{
					if (listener != null)
					{
						// A transport failure reports the exception message, or "" when there is
						// none, together with the reason from S3Manager.getFailureReason.
						listener.onError(
								5,
								-1,
								(e != null) ? e.getMessage() : "",
								S3Manager.getFailureReason(context));
					}
				}
			};

			WeatherAPI.registerUserAPI(context, callback, regId);
		}
	}
}
