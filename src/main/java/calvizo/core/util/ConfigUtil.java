/*
 * Holds one process-wide debug flag, which stays off until setDebug copies the app's debuggable
 * flag. The field is volatile so that a value set on one thread is seen by tasks on other threads.
 */
package calvizo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * ライブラリの動作設定
 */
public final class ConfigUtil {

	private static volatile boolean sDebug = false;

	private ConfigUtil() {
	}

	/** アプリがデバッグビルド(debuggable)ならデバッグログを有効にする */
	public static void setDebug(final Context context) {
		sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebug() {
		return sDebug;
	}
}
