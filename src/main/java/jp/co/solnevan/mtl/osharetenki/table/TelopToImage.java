/*
 * Maps forecast code strings to Android resource IDs and, for detail views, to decoded bitmaps.
 * Each code set has its own fixed static HashMap: day and night illustrations in Japanese and
 * English versions, text-label images, hourly images and weekly images. The main-illustration
 * lookups pick the Japanese or English table from CommonUtilities.isJapaneseLang. The share and
 * widget variants always use the Japanese tables. Illustration and text lookups return a raw
 * resource ID, while the hour and weekly getters go through convertTelopCodeToBitmap, which asks
 * ResBitmapCache for the image under a prefixed name string. Nothing is written to the tables
 * after class initialisation, so every call is a read-only lookup.
 */
package jp.co.solnevan.mtl.osharetenki.table;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.ResBitmapCache;

/**
 * Holds only static tables and static methods. Callers never create an instance and use the class
 * as a lookup namespace.
 */
public class TelopToImage {
	// メインイラスト(シェア用および日本語等)
	private static final Map<String, Integer> MAIN_TELOP = new HashMap<String, Integer>() {
		// Each table is an anonymous HashMap subclass filled in an instance initialiser. HashMap
		// is Serializable, so the subclass declares its own serialVersionUID.
		private static final long serialVersionUID = 1L;
		{
			put("100", R.drawable.main_tenki_ilust_001);
			put("102", R.drawable.main_tenki_ilust_002);
			put("103", R.drawable.main_tenki_ilust_003);
			put("104", R.drawable.main_tenki_ilust_004);
			put("113", R.drawable.main_tenki_ilust_005);
			// Several codes share one illustration: "114" reuses the "104" drawable, and
			// "164"/"154", "214"/"204", "264"/"254", "314"/"304" and "364"/"354" pair up the same
			// way. Drawable numbers therefore do not track keys one-to-one.
			put("114", R.drawable.main_tenki_ilust_004);
			put("152", R.drawable.main_tenki_ilust_006);
			put("153", R.drawable.main_tenki_ilust_007);
			put("154", R.drawable.main_tenki_ilust_008);
			put("163", R.drawable.main_tenki_ilust_009);
			put("164", R.drawable.main_tenki_ilust_008);
			put("200", R.drawable.main_tenki_ilust_010);
			put("201", R.drawable.main_tenki_ilust_011);
			put("203", R.drawable.main_tenki_ilust_012);
			put("204", R.drawable.main_tenki_ilust_013);
			put("213", R.drawable.main_tenki_ilust_014);
			put("214", R.drawable.main_tenki_ilust_013);
			put("251", R.drawable.main_tenki_ilust_015);
			put("253", R.drawable.main_tenki_ilust_016);
			put("254", R.drawable.main_tenki_ilust_017);
			put("263", R.drawable.main_tenki_ilust_018);
			put("264", R.drawable.main_tenki_ilust_017);
			put("300", R.drawable.main_tenki_ilust_019);
			put("301", R.drawable.main_tenki_ilust_020);
			put("302", R.drawable.main_tenki_ilust_021);
			put("304", R.drawable.main_tenki_ilust_022);
			put("314", R.drawable.main_tenki_ilust_022);
			put("351", R.drawable.main_tenki_ilust_023);
			put("352", R.drawable.main_tenki_ilust_024);
			put("354", R.drawable.main_tenki_ilust_025);
			put("364", R.drawable.main_tenki_ilust_025);
			put("400", R.drawable.main_tenki_ilust_026);
			put("401", R.drawable.main_tenki_ilust_027);
			put("402", R.drawable.main_tenki_ilust_028);
			put("403", R.drawable.main_tenki_ilust_029);
			put("413", R.drawable.main_tenki_ilust_030);
			put("451", R.drawable.main_tenki_ilust_031);
			put("452", R.drawable.main_tenki_ilust_032);
			put("453", R.drawable.main_tenki_ilust_033);
			put("463", R.drawable.main_tenki_ilust_034);
		}
	};
	
	// メインイラスト(英語対応用)
	private static final Map<String, Integer> MAIN_TELOP_EN = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			// Has the same 40 keys as MAIN_TELOP, in the same order, each pointing to the "_en"
			// variant of the same drawable. Adding a code to one table without the other makes the
			// lookup result depend on the device language.
			put("100", R.drawable.main_tenki_ilust_001_en);
			put("102", R.drawable.main_tenki_ilust_002_en);
			put("103", R.drawable.main_tenki_ilust_003_en);
			put("104", R.drawable.main_tenki_ilust_004_en);
			put("113", R.drawable.main_tenki_ilust_005_en);
			put("114", R.drawable.main_tenki_ilust_004_en);
			put("152", R.drawable.main_tenki_ilust_006_en);
			put("153", R.drawable.main_tenki_ilust_007_en);
			put("154", R.drawable.main_tenki_ilust_008_en);
			put("163", R.drawable.main_tenki_ilust_009_en);
			put("164", R.drawable.main_tenki_ilust_008_en);
			put("200", R.drawable.main_tenki_ilust_010_en);
			put("201", R.drawable.main_tenki_ilust_011_en);
			put("203", R.drawable.main_tenki_ilust_012_en);
			put("204", R.drawable.main_tenki_ilust_013_en);
			put("213", R.drawable.main_tenki_ilust_014_en);
			put("214", R.drawable.main_tenki_ilust_013_en);
			put("251", R.drawable.main_tenki_ilust_015_en);
			put("253", R.drawable.main_tenki_ilust_016_en);
			put("254", R.drawable.main_tenki_ilust_017_en);
			put("263", R.drawable.main_tenki_ilust_018_en);
			put("264", R.drawable.main_tenki_ilust_017_en);
			put("300", R.drawable.main_tenki_ilust_019_en);
			put("301", R.drawable.main_tenki_ilust_020_en);
			put("302", R.drawable.main_tenki_ilust_021_en);
			put("304", R.drawable.main_tenki_ilust_022_en);
			put("314", R.drawable.main_tenki_ilust_022_en);
			put("351", R.drawable.main_tenki_ilust_023_en);
			put("352", R.drawable.main_tenki_ilust_024_en);
			put("354", R.drawable.main_tenki_ilust_025_en);
			put("364", R.drawable.main_tenki_ilust_025_en);
			put("400", R.drawable.main_tenki_ilust_026_en);
			put("401", R.drawable.main_tenki_ilust_027_en);
			put("402", R.drawable.main_tenki_ilust_028_en);
			put("403", R.drawable.main_tenki_ilust_029_en);
			put("413", R.drawable.main_tenki_ilust_030_en);
			put("451", R.drawable.main_tenki_ilust_031_en);
			put("452", R.drawable.main_tenki_ilust_032_en);
			put("453", R.drawable.main_tenki_ilust_033_en);
			put("463", R.drawable.main_tenki_ilust_034_en);
		}
	};
	
	// メインイラスト(夜用)
	private static final Map<String, Integer> MAIN_TELOP_NIGHT = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			// Holds only 17 of the 40 day codes. A code such as "200" or "300" is absent here, so
			// the night lookups return 0 for it.
			put("100", R.drawable.main_tenki_ilust_035);
			put("102", R.drawable.main_tenki_ilust_036);
			put("103", R.drawable.main_tenki_ilust_037);
			put("104", R.drawable.main_tenki_ilust_038);
			put("113", R.drawable.main_tenki_ilust_039);
			put("114", R.drawable.main_tenki_ilust_038);
			put("152", R.drawable.main_tenki_ilust_040);
			put("153", R.drawable.main_tenki_ilust_041);
			put("154", R.drawable.main_tenki_ilust_042);
			put("163", R.drawable.main_tenki_ilust_043);
			put("164", R.drawable.main_tenki_ilust_042);
			put("201", R.drawable.main_tenki_ilust_044);
			put("251", R.drawable.main_tenki_ilust_045);
			put("301", R.drawable.main_tenki_ilust_046);
			put("351", R.drawable.main_tenki_ilust_047);
			put("401", R.drawable.main_tenki_ilust_048);
			put("451", R.drawable.main_tenki_ilust_049);
		}
	};
	
	// メインイラスト(夜用、英語対応用)
	private static final Map<String, Integer> MAIN_TELOP_NIGHT_EN = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("100", R.drawable.main_tenki_ilust_035_en);
			put("102", R.drawable.main_tenki_ilust_036_en);
			put("103", R.drawable.main_tenki_ilust_037_en);
			put("104", R.drawable.main_tenki_ilust_038_en);
			put("113", R.drawable.main_tenki_ilust_039_en);
			put("114", R.drawable.main_tenki_ilust_038_en);
			put("152", R.drawable.main_tenki_ilust_040_en);
			put("153", R.drawable.main_tenki_ilust_041_en);
			put("154", R.drawable.main_tenki_ilust_042_en);
			put("163", R.drawable.main_tenki_ilust_043_en);
			put("164", R.drawable.main_tenki_ilust_042_en);
			put("201", R.drawable.main_tenki_ilust_044_en);
			put("251", R.drawable.main_tenki_ilust_045_en);
			put("301", R.drawable.main_tenki_ilust_046_en);
			put("351", R.drawable.main_tenki_ilust_047_en);
			put("401", R.drawable.main_tenki_ilust_048_en);
			put("451", R.drawable.main_tenki_ilust_049_en);
		}
	};
	
	
	// メインテロップ
	private static final Map<String, Integer> MAIN_TELOP_STR = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			// Unlike the illustration tables, every key here has its own drawable. "114" maps to
			// text_006, not to the "104" image.
			put("100", R.drawable.main_tenki_text_001);
			put("102", R.drawable.main_tenki_text_002);
			put("103", R.drawable.main_tenki_text_003);
			put("104", R.drawable.main_tenki_text_004);
			put("113", R.drawable.main_tenki_text_005);
			put("114", R.drawable.main_tenki_text_006);
			put("152", R.drawable.main_tenki_text_007);
			put("153", R.drawable.main_tenki_text_008);
			put("154", R.drawable.main_tenki_text_009);
			put("163", R.drawable.main_tenki_text_010);
			put("164", R.drawable.main_tenki_text_011);
			put("200", R.drawable.main_tenki_text_012);
			put("201", R.drawable.main_tenki_text_013);
			put("203", R.drawable.main_tenki_text_014);
			put("204", R.drawable.main_tenki_text_015);
			put("213", R.drawable.main_tenki_text_016);
			put("214", R.drawable.main_tenki_text_017);
			put("251", R.drawable.main_tenki_text_018);
			put("253", R.drawable.main_tenki_text_019);
			put("254", R.drawable.main_tenki_text_020);
			put("263", R.drawable.main_tenki_text_021);
			put("264", R.drawable.main_tenki_text_022);
			put("300", R.drawable.main_tenki_text_023);
			put("301", R.drawable.main_tenki_text_024);
			put("302", R.drawable.main_tenki_text_025);
			put("304", R.drawable.main_tenki_text_026);
			put("314", R.drawable.main_tenki_text_027);
			put("351", R.drawable.main_tenki_text_028);
			put("352", R.drawable.main_tenki_text_029);
			put("354", R.drawable.main_tenki_text_030);
			put("364", R.drawable.main_tenki_text_031);
			put("400", R.drawable.main_tenki_text_032);
			put("401", R.drawable.main_tenki_text_033);
			put("402", R.drawable.main_tenki_text_034);
			put("403", R.drawable.main_tenki_text_035);
			put("413", R.drawable.main_tenki_text_036);
			put("451", R.drawable.main_tenki_text_037);
			put("452", R.drawable.main_tenki_text_038);
			put("453", R.drawable.main_tenki_text_039);
			put("463", R.drawable.main_tenki_text_040);
		}
	};
	
	// 時間テロップ
    private static final Map<String, Integer> HOUR_TELOP = new HashMap<String, Integer>() {
    	private static final long serialVersionUID = 1L;
    	{
    		// These hourly codes are a separate key space from the three-digit main codes. A main
    		// code passed here finds no entry.
    		put("010", R.drawable.detail_tenki_001);
    		put("020", R.drawable.detail_tenki_002);
    		put("030", R.drawable.detail_tenki_003);
    		put("035", R.drawable.detail_tenki_004);
    		put("050", R.drawable.detail_tenki_005);
    		put("055", R.drawable.detail_tenki_006);
    	}
    };
    
    // 時間テロップ(夜用)
    private static final Map<String, Integer> HOUR_TELOP_NIGHT = new HashMap<String, Integer>() {
    	private static final long serialVersionUID = 1L;
    	{
    		// Differs from HOUR_TELOP only at "010". The other five codes point to the same
    		// drawables as the day table.
    		put("010", R.drawable.detail_tenki_007);
    		put("020", R.drawable.detail_tenki_002);
    		put("030", R.drawable.detail_tenki_003);
    		put("035", R.drawable.detail_tenki_004);
    		put("050", R.drawable.detail_tenki_005);
    		put("055", R.drawable.detail_tenki_006);
    	}
    };
    
    // 週間テロップ
    private static final Map<String, Integer> WEEKLY_TELOP = new HashMap<String, Integer>() {
    	private static final long serialVersionUID = 1L;
    	{
    		// The weekly key set is not the main key set. "101", "110" and "340", for example,
    		// exist only here, and "152" or "251" are missing.
    		put("100", R.drawable.detail_tenki_week_001);
        	put("101", R.drawable.detail_tenki_week_002); 
        	put("102", R.drawable.detail_tenki_week_003);
        	put("103", R.drawable.detail_tenki_week_004);
        	put("104", R.drawable.detail_tenki_week_005);
        	put("110", R.drawable.detail_tenki_week_006);
        	put("112", R.drawable.detail_tenki_week_007); 
        	put("113", R.drawable.detail_tenki_week_008); 
        	put("115", R.drawable.detail_tenki_week_009);
        	put("200", R.drawable.detail_tenki_week_010);
        	put("201", R.drawable.detail_tenki_week_011);
        	put("202", R.drawable.detail_tenki_week_012);
        	put("203", R.drawable.detail_tenki_week_013);
        	put("204", R.drawable.detail_tenki_week_014);
        	put("210", R.drawable.detail_tenki_week_015); 
        	put("212", R.drawable.detail_tenki_week_016); 
        	put("213", R.drawable.detail_tenki_week_017); 
        	put("215", R.drawable.detail_tenki_week_018);  
        	put("300", R.drawable.detail_tenki_week_019);   
        	put("301", R.drawable.detail_tenki_week_020); 
        	put("302", R.drawable.detail_tenki_week_021);
        	put("303", R.drawable.detail_tenki_week_022); 
        	put("311", R.drawable.detail_tenki_week_023); 
        	put("313", R.drawable.detail_tenki_week_024); 
        	put("314", R.drawable.detail_tenki_week_025);
        	put("340", R.drawable.detail_tenki_week_026);
        	put("361", R.drawable.detail_tenki_week_027); 
        	put("371", R.drawable.detail_tenki_week_028);   
        	put("401", R.drawable.detail_tenki_week_029);
        	put("402", R.drawable.detail_tenki_week_030);
        	put("403", R.drawable.detail_tenki_week_031);
        	put("409", R.drawable.detail_tenki_week_032);
        	put("414", R.drawable.detail_tenki_week_033);
    	}
    };
    
    
    /**
     * Returns a drawable ID, or -1 when the code is unknown. It checks the day table that matches
     * the device language, so a code present in only one language table gives different results
     * per locale.
     */
    public static int convertMainTelop(Context context, String key) {
		if(CommonUtilities.isJapaneseLang(context)) {
			if (!MAIN_TELOP.containsKey(key)) {
	            return -1;
	        }
			// The containsKey check must come first. get returns an Integer that is auto-unboxed
			// to int, and unboxing a null for a missing key would throw NullPointerException.
			return MAIN_TELOP.get(key);
		} else {
			if (!MAIN_TELOP_EN.containsKey(key)) {
	            return -1;
	        }
			return MAIN_TELOP_EN.get(key);
		}
    }
    
    /**
     * Always reads the English table, whatever the device language. Unknown codes give -1.
     */
    public static int convertMainTelopEn(Context context, String key) {
    	if (!MAIN_TELOP_EN.containsKey(key)) {
            return -1;
        }
		return MAIN_TELOP_EN.get(key);
    }
    
    public static int convertMainTelopNight(Context context, String key) {
    	if(CommonUtilities.isJapaneseLang(context)) {
	        // Uses a null test on get instead of containsKey, which costs two lookups on a hit. A
	        // miss returns 0, not -1, so callers of the night variants must test for 0.
	        if(MAIN_TELOP_NIGHT.get(key) != null) {
	        	return MAIN_TELOP_NIGHT.get(key);
	        } else {
	        	return 0;
	        }
    	} else {
    		if(MAIN_TELOP_NIGHT_EN.get(key) != null) {
	        	return MAIN_TELOP_NIGHT_EN.get(key);
	        } else {
	        	return 0;
	        }
    	}
    }
    
    /**
     * Always reads the Japanese day table with no language check, so the shared image does not
     * change with locale. Unknown codes give -1.
     */
    public static int convertShareMainTelop(String key) {
    	// SHAREコード
        if (!MAIN_TELOP.containsKey(key)) {
            return -1;
        }
        return MAIN_TELOP.get(key);
    }
    
    /**
     * Night counterpart of the share lookup: Japanese night table only, 0 on a miss.
     */
    public static int convertShareMainTelopNight(String key) {
        if(MAIN_TELOP_NIGHT.get(key) != null) {
        	return MAIN_TELOP_NIGHT.get(key);
        } else {
        	return 0;
        }
    }
    
    /**
     * Same table and same -1 sentinel as convertShareMainTelop.
     */
    public static int convertWidgetTelop(String key) {
    	// ウィジェットコード
        if (!MAIN_TELOP.containsKey(key)) {
            return -1;
        }
        return MAIN_TELOP.get(key);
    }
    
    /**
     * Japanese night table only, 0 for any of the 23 day codes it lacks.
     */
    public static int convertWidgetTelopNight(String key) {
        if(MAIN_TELOP_NIGHT.get(key) != null) {
        	return MAIN_TELOP_NIGHT.get(key);
        } else {
        	return 0;
        }
    }
    
    /**
     * Returns the text-image drawable ID for a main code, or -1 if the code is not in
     * MAIN_TELOP_STR.
     */
    public static int convertMainTelopStr(String key) {
        if (!MAIN_TELOP_STR.containsKey(key)) {
            return -1;
        }
        
        return MAIN_TELOP_STR.get(key);
    }
    
    /**
     * The prefix plus the code forms the name handed to ResBitmapCache, e.g. "010" becomes
     * "MAIN_DETAIL_HOUR_TELOP_010".
     */
    public static Bitmap getHourTelopBitmap(Context context, String key) {
    	String prefix = "MAIN_DETAIL_HOUR_TELOP_";
    	return convertTelopCodeToBitmap(context, HOUR_TELOP, key, prefix);
    }
    
    public static Bitmap getHourTelopNightBitmap(Context context, String key) {
    	// Uses a different prefix from the day getter because both hour tables use the same codes.
    	// "010" maps to different drawables, so its day and night names must not collide.
    	String prefix = "MAIN_DETAIL_HOUR_TELOP_NIGHT_";
    	return convertTelopCodeToBitmap(context, HOUR_TELOP_NIGHT, key, prefix);
    }
    
    public static Bitmap getWeeklyTelopBitmap(Context context, String key) {
    	String prefix = "MAIN_DETAIL_WEEKLY_TELOP_";
    	// Weekly codes get their own prefix: "100" becomes "MAIN_DETAIL_WEEKLY_TELOP_100".
    	return convertTelopCodeToBitmap(context, WEEKLY_TELOP, key, prefix);
    }
    
    /**
     * Returns null when the code is not in the given table, including a null key, and makes no
     * cache call in that case. Otherwise it unboxes the resource ID and asks the singleton
     * ResBitmapCache for that resource under the name prefix + key.
     */
    public static Bitmap convertTelopCodeToBitmap(Context context, Map<String, Integer> table, String key, String prefix) {
    	Bitmap bmp = null;
    	if(table.containsKey(key)) {
    		int resId = table.get(key);
    		bmp = ResBitmapCache.getInstance(context).getResBitmap(context, resId, prefix + key);
    	}
    	return bmp;
    }
}
