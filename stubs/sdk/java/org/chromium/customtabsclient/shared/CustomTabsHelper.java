// Stand-in for the Chromium custom-tabs sample helper (not a published library):
// picks the browser package for Custom Tabs through androidx.browser.
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

public final class CustomTabsHelper {

	private CustomTabsHelper() {
	}

	/** The default browser if it supports Custom Tabs, else another browser that does, else null. */
	public static String getPackageNameToUse(Context context) {
		final List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), 0)) {
			packages.add(info.activityInfo.packageName);
		}
		return CustomTabsClient.getPackageName(context, packages);
	}
}
