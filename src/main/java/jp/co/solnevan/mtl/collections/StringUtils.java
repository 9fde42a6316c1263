package jp.co.solnevan.mtl.collections;

/**
 * String helpers.
 */
public class StringUtils {

	/** "" for null, otherwise the value's toString(). */
	public static String nullToEmpty(Object value) {
		return value == null ? "" : value.toString();
	}
}
