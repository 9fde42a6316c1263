/*
 * Maps a UV level index to its drawable.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import jp.co.solnevan.mtl.osharetenki.R;

public class UVToImage {
	private static final int[] UV = {
	    R.drawable.uv_level_000,
	    R.drawable.uv_level_001,
	    R.drawable.uv_level_002,
	    R.drawable.uv_level_003,
	    R.drawable.uv_level_004,
	    R.drawable.uv_level_005
	};
	
	public static int convertUV(int uvId){
		// Valid indexes are 0 to 5, and anything else returns -1.
		if(uvId < 0 || uvId >= UV.length) {
			return -1;
		}
		return UV[uvId];
	}
	
}
