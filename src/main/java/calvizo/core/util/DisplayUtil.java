/*
 * Converts between dp and pixels using the display density. Reads screen sizes from the default
 * display through WindowManager, falling back to the resource metrics when that service is
 * missing.
 */
package calvizo.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 画面サイズと単位変換
 */
public final class DisplayUtil {

	private DisplayUtil() {
	}

	public static int dipToPx(final Context context, final float dip) {
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs. For
		// example, 10 dp at density 2.625 is 26.25 + 0.5, which gives 26.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDip(final Context context, final int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDisplayWidth(final Context context) {
		return metrics(context, false).widthPixels;
	}

	public static int getDisplayHeight(final Context context) {
		return metrics(context, false).heightPixels;
	}

	/** ナビゲーションバー等を含む実際の高さ */
	public static int getDisplayRealHeight(final Context context) {
		return metrics(context, true).heightPixels;
	}

	private static DisplayMetrics metrics(final Context context, final boolean real) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return context.getResources().getDisplayMetrics();
		}
		final DisplayMetrics dm = new DisplayMetrics();
		if (real) {
			// getRealMetrics includes system decorations, while getMetrics reports the area
			// available to the app.
			wm.getDefaultDisplay().getRealMetrics(dm);
		} else {
			wm.getDefaultDisplay().getMetrics(dm);
		}
		return dm;
	}
}
