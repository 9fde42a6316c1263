/*
 * Takes a package broadcast's data string, strips the "package:" prefix and passes the remaining
 * package name to InstallClickHistoryManager.trackInstalledAppGA for analytics tracking.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.osharetenki.data.InstallClickHistoryManager;

public class PackageAddedReceiver  extends BroadcastReceiver {
	

	private static final String HEAD_PACKAGE = "package:";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//直接受け取るとパッケージ名以外もあるため、パッケージ名のもののみ欲しい
		if (intent != null) {
			String data = intent.getDataString();
			int pos_pkg = data.indexOf(HEAD_PACKAGE);
			if (pos_pkg >= 0) {
	            // The cut starts at the prefix length rather than at pos_pkg, so
	            // "package:com.example.app" yields "com.example.app".
	            String pkg_name = data.substring(HEAD_PACKAGE.length());
	            InstallClickHistoryManager.trackInstalledAppGA(context, pkg_name);
			}
		}
	}
}
