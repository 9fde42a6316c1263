/*
 * Generates a random UUID on the first call, saves it in private preferences, and returns the
 * saved value afterwards. The method is synchronized so that two threads racing on the first call
 * cannot create two different ids.
 */
package calvizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 端末識別子
 */
public final class IdUtil {

	private IdUtil() {
	}

	/** アプリ毎に一度だけ作り、以後は保存した値を返すUUID */
	public static synchronized String getUUID(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences("calvizo_core", Context.MODE_PRIVATE);
		String uuid = pref.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}
}
