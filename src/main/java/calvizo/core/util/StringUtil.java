/*
 * Null-tolerant string helpers for emptiness and blank tests, defaulting, equality and whitespace
 * collapsing.
 */
package calvizo.core.util;

/**
 * 文字列ユーティリティ
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(final String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(final String str) {
		return !isEmpty(str);
	}

	/** null、空文字、空白のみの場合 true */
	public static boolean isBlank(final String str) {
		// trim removes only characters up to U+0020, so a string made only of full-width spaces is
		// not blank here.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(final String str) {
		return !isBlank(str);
	}

	public static String defaultString(final String str, final String defaultStr) {
		return str == null ? defaultStr : str;
	}

	/** null同士も等しいとみなす */
	public static boolean equals(final Object a, final Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 連続する空白(全角・改行含む)を半角スペース1つにまとめ、前後の空白を除く */
	public static String squeezeSpace(final String str) {
		// For example, "a", two full-width spaces, "b" and a trailing space becomes "a b".
		return str == null ? null : str.replaceAll("[\\s\u3000]+", " ").trim();
	}
}
