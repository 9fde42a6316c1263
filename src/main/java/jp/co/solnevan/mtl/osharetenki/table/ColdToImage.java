/*
 * Maps a one-based cold level from 1 to 3 to its drawable, and returns -1 for any level outside
 * that range.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import jp.co.solnevan.mtl.osharetenki.R;

public class ColdToImage {

	// 75_風邪 1-3
	private static final int[] Cold = {
		R.drawable.influenza_level1,
		R.drawable.influenza_level2,
		R.drawable.influenza_level3
	};

	/**
	 * @param intCold intCold
	 * @return int
	 */
	public static int convertCold(int intCold) {
		if (intCold - 1 < 0 || intCold - 1 >= Cold.length) {
			return -1;
		}

		return Cold[intCold - 1];
	}
}
