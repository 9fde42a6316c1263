package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

/**
 * String helpers.
 */
public class StringUtilEx {

	/** The UTF-8 bytes of s. */
	public static byte[] getBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The string of UTF-8 bytes. */
	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A price in yen with digit grouping in the display locale, e.g. 12800 gives "¥12,800". */
	public static CharSequence toPriceText(Context context, Integer price) {
		return "\u00a5" + NumberFormat.getNumberInstance(
				context.getResources().getConfiguration().locale).format(price);
	}
}
