/*
 * Maps a one-based pollen level from 1 to 5 to its drawable by indexing at level minus one. Zero,
 * negative values and values above 5 return -1.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import jp.co.solnevan.mtl.osharetenki.R;

public class PollenToImage {

	// 72_花粉 1-5
	private static final int[] Pollen = {
		R.drawable.kafun_level1,
		R.drawable.kafun_level2,
		R.drawable.kafun_level3,
		R.drawable.kafun_level4,
		R.drawable.kafun_level5
	};

	/**
	 * @param intPollen intPollen
	 * @return int
	 */
	public static int convertPollen(int intPollen) {
		if (intPollen - 1 < 0 || intPollen - 1 >= Pollen.length) {
			return -1;
		}
		return Pollen[intPollen - 1];
	}

}
