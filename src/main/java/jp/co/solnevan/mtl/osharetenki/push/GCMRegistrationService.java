package jp.co.solnevan.mtl.osharetenki.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/**
 * Fetches the GCM token on the IntentService worker thread, where the blocking getToken call is
 * allowed.
 */
public class GCMRegistrationService extends IntentService
{
	private static final String TAG = GCMRegistrationService.class
			.getSimpleName();

	private static final Object syncApi = new Object();
	private boolean isRunningAPI = false;

	public GCMRegistrationService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			Context context = getApplicationContext();
			InstanceID instanceID = InstanceID.getInstance(context);
			String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM",
					null);
			String regid = GCMUtils.getRegistrationId(context);

			// The changed flag is written before any storing, comparing against the previously
			// stored ID.
			GCMUtils.setRegistrationIdChanged(context, !token.equals(regid));

			// トークンが変わっていてユーザ登録済みならサーバーへ登録し直す
			if (!token.equals(regid)
					&& PreferenceUtils.getUserId(context) >= 0)
			{
				registerNewToken(context, token);
			}
			else
			{
				// An unchanged token, or a changed one with no user ID yet, is stored locally
				// without calling the server.
				GCMUtils.storeRegistrationId(context, token);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void registerNewToken(Context context, String token)
	{
		synchronized (syncApi)
		{
			// While a registration call is pending, further calls are ignored. The flag is cleared
			// when the call completes or fails.
			if (!isRunningAPI)
			{
				isRunningAPI = true;

				WeatherAPI.registerUserAPI(context, new Callback()
				{
					@Override
					public void onResponse(final Call call, final Response response)
							throws IOException
					{
						// The new token is stored only after the server responds successfully, so
						// until then the stored ID differs and the next run tries again.
						try
						{
							if (response.isSuccessful())
							{
								GCMUtils.storeRegistrationId(context, token);
							}
						}
						finally
						{
							response.close();
							isRunningAPI = false;
						}
					}

					@Override
					public void onFailure(final Call call,
							final IOException e)
					{
						isRunningAPI = false;
					}
				}, token);
			}
		}
	}
}
