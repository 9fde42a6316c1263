package jp.co.solnevan.mtl.osharetenki.util;

import android.os.Build;

public class Utils {

	/**
	 *	現在のバージョンが JELLY BEAN MR1 もしくはそれ以降かを判定します
	 *	@return 　true JELLY BEAN MR1以降, false それ以外
	 */
	public static boolean isRunningJBMR1OrLater(){
		// JELLY_BEAN_MR1 is API level 17.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

    /**
     * 現在のバージョンが Lollipop もしくはそれ以降かを判定します
     * @return 　true Lollipop以降, false それ以外
     */
    public static boolean isRunningLOrLater(){
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
