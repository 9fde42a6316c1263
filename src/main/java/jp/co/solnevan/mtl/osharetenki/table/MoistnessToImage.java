/*
 * Maps a one-based skin-moisture level from 1 to 3 to its drawable. Level 2 returns the second
 * entry, and anything below 1 or above 3 returns -1.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import jp.co.solnevan.mtl.osharetenki.R;

public class MoistnessToImage {

	// 11_お肌 1-3
	private static final int[] Moistness = {
		R.drawable.bihada_level1,
		R.drawable.bihada_level2,
		R.drawable.bihada_level3
	};

	/**
	 * @param intMoistness intMoistness
	 * @return int
	 */
	public static int convertMoistness(int intMoistness) {
		if (intMoistness - 1 < 0 || intMoistness - 1 >= Moistness.length) {
			return -1;
		}

		return Moistness[intMoistness - 1];
	}
}
