/*
 * Returns the default display's height divided by its width, rounded to two decimals, or 0 when no
 * context or window manager is available.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigDecimal;

public class ScreenUtils {

    /**
     * Screen Resolution Scale
     *
     * @param context
     * @return
     */
    public static float getScale(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager == null) {
            return 0;
        }
        Display disp = windowManager.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        float w = size.x;
        float h = size.y;

        BigDecimal h_b = new BigDecimal(h);
        BigDecimal w_b = new BigDecimal(w);

        // For example, 1080x1920 gives 1.777... and returns 1.78. An exact tie rounds down, so
        // 800x900 gives 1.125 and returns 1.12.
        return h_b.divide(w_b, 2, BigDecimal.ROUND_HALF_DOWN).floatValue();
    }
}
