/*
 * Base for Parcelable classes with helpers that turn null into 0, 0L or an empty string and return
 * any other value unchanged.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.os.Parcelable;

public abstract class ParcelableEx implements Parcelable {
	protected static Integer checkInt(Integer val) {
		if (val == null) {
			return 0;
		} else {
			return val;
		}
	}

	protected static Long checkLong(Long val) {
		if (val == null) {
			return 0L;
		} else {
			return val;
		}
	}

	protected static String checkStr(String val) {
		if (val == null) {
			return "";
		} else {
			return val;
		}
	}
}
