/*
 * Reads attributes straight from an AttributeSet by namespace and name. A value that is a resource
 * reference is resolved through Resources. Otherwise the literal value is parsed, and the caller's
 * default is used when the attribute is absent.
 */
package calvizo.core.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * styleableに値が無い時に、名前空間指定の属性(リソース参照またはリテラル)を読む
 */
public final class ViewUtil {

	private ViewUtil() {
	}

	public static String getAttributeString(final Resources res, final AttributeSet attrs,
			final String namespace, final String name) {
		// 0 is the fallback when the attribute is not a reference. So a literal attribute yields 0
		// and goes to the literal branch.
		final int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		// Returns null when the attribute is absent.
		return resId != 0 ? res.getString(resId) : attrs.getAttributeValue(namespace, name);
	}

	public static boolean getAttributeBoolean(final Resources res, final AttributeSet attrs,
			final String namespace, final String name, final boolean defValue) {
		final int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		return resId != 0 ? res.getBoolean(resId) : attrs.getAttributeBooleanValue(namespace, name, defValue);
	}

	public static int getAttributeInteger(final Resources res, final AttributeSet attrs,
			final String namespace, final String name, final int defValue) {
		final int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		return resId != 0 ? res.getInteger(resId) : attrs.getAttributeIntValue(namespace, name, defValue);
	}

	public static int getAttributeColor(final Resources res, final AttributeSet attrs,
			final String namespace, final String name, final int defValue) {
		final int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId != 0) {
			return res.getColor(resId);
		}
		final String value = attrs.getAttributeValue(namespace, name);
		try {
			// Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name. Anything else throws
			// IllegalArgumentException, and the default is returned.
			return value == null ? defValue : Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return defValue;
		}
	}
}
