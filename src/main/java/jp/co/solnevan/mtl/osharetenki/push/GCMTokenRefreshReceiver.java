/*
 * When the instance ID token is refreshed, marks the stored registration ID as changed and starts
 * GCMRegistrationService to fetch and register the new token.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshReceiver extends InstanceIDListenerService
{
	@Override
	public void onTokenRefresh()
	{
		Context context = getApplicationContext();
		GCMUtils.setRegistrationIdChanged(context, true);

		// トークン更新時に再登録する
		Intent intent = new Intent(context, GCMRegistrationService.class);
		startService(intent);
	}
}
