package jp.daldalor.iqon.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings sent with every ad request: the app's access token, the user's advertising id and the
 * user agent. One instance per process.
 */
public class Config {

	/** Manifest meta-data of the application that holds the access token. */
	private static final String META_ACCESS_TOKEN = "jp.daldalor.iqon.ad.ACCESS_TOKEN";

	private static Config sInstance;

	private final Context mContext;
	private volatile String mAdvertisingId;

	private Config(Context context) {
		mContext = context;
	}

	public static synchronized Config getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Config(context.getApplicationContext());
		}
		return sInstance;
	}

	/** Set by the app once the advertising id is known (it is read off the main thread). */
	public void setAdvertisingId(String advertisingId) {
		mAdvertisingId = advertisingId;
	}

	/** The access token from the manifest meta-data, or null when the app declares none. */
	public String getAccessToken() {
		try {
			Bundle metaData = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(META_ACCESS_TOKEN);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The user's id for ads: the advertising id, or null until the app has set it. */
	public String getUuId() {
		return mAdvertisingId;
	}

	public String getUserAgent() {
		return System.getProperty("http.agent");
	}
}
