/*
 * Keeps, per area code, a set of random index arrays that stays the same for a calendar day and is
 * stored as JSON through PreferenceUtils. getPattern reads the category counts from preferences,
 * loads the stored map, and rebuilds the area's entry through makePattern when the stored date or
 * counts differ. Saving drops every entry not dated today. getPattern and removePattern hold the
 * same lock around their read-modify-write of the stored JSON.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.solnevan.mtl.osharetenki.dto.CategoryTypeRandomDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.CategoryTypeRandomDataPatternDto;
import jp.co.solnevan.mtl.osharetenki.dto.CategoryTypeRandomDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

public class AvatarPatternData {
	
	private static final Object mCategoryTypeRandomLock = new Object();
	
	/**
	 * Returns null when nothing is stored or the JSON fails to parse, because any exception is
	 * swallowed.
	 */
	public static CategoryTypeRandomDto getCategoryTypeRandomDto(Context context) {
		CategoryTypeRandomDto dto = null;
		try {
			String json = PreferenceUtils.getCategoryTypeRandomJson(context);
			if( null != json && json.length() > 0 ) {
				dto = new Gson().fromJson(json, CategoryTypeRandomDto.class);
			}
		}
		catch(Exception e) {
		}
		return dto;
	}
	
	/**
	 * Keys by area_code, so a later entry with a duplicate code overwrites an earlier one; a
	 * missing or unreadable store yields an empty map.
	 */
	public static Map<String, CategoryTypeRandomDataDto> getCategoryTypeRandomDtoMap(Context context) {
		Map<String, CategoryTypeRandomDataDto> map = new HashMap<String, CategoryTypeRandomDataDto>();
		CategoryTypeRandomDto dto = getCategoryTypeRandomDto(context);
		if( dto == null ) return map;
		if( null != dto) {
			if( null != dto.data && dto.data.size() > 0 ) {
				for(CategoryTypeRandomDataDto d : dto.data ) {
					map.put(d.area_code, d);
				}
			}
		}
		return map;
	}
	
	/**
	 * Builds one entry per type count n from 1 to category_type_max_num, each an array of
	 * category_num values drawn from 0 to n-1. For example, max 3 and category_num 2 gives arrays
	 * for n=1 (always 0,0), n=2 (each 0 or 1) and n=3 (each 0 to 2).
	 */
	private static CategoryTypeRandomDataDto makePattern(Context context, int category_num, int category_type_max_num, String area_code, String ymd) {
		long seed = System.currentTimeMillis();
		Random rnd = new Random(seed);
		List<CategoryTypeRandomDataPatternDto> pattern = new ArrayList<CategoryTypeRandomDataPatternDto>();
		for(int i = 0 ; i < category_type_max_num ; i++ ) {
			CategoryTypeRandomDataPatternDto p = new CategoryTypeRandomDataPatternDto();
			p.category_type_num = i + 1; // 1-
			p.random_pattern = new int[category_num];
			for(int j = 0 ; j < category_num ; j++ ) {
				p.random_pattern[j] = rnd.nextInt(p.category_type_num); // 0-
			}
			pattern.add(p);
		}
		CategoryTypeRandomDataDto ret = new CategoryTypeRandomDataDto(area_code, ymd, category_num, category_type_max_num, pattern);
		
		// Rereads the stored map rather than reusing the caller's, then saves it with this area's
		// entry replaced.
		Map<String, CategoryTypeRandomDataDto> map = getCategoryTypeRandomDtoMap(context);
		map.put(area_code, ret);
		saveCategoryTypeRandom(context, map);
		
		return ret;
	}
	
	public static void removePattern(Context context, String area_code) {
		synchronized (mCategoryTypeRandomLock) {
			Map<String, CategoryTypeRandomDataDto> map = getCategoryTypeRandomDtoMap(context);
			map.remove(area_code);
			saveCategoryTypeRandom(context, map);
		}
	}

	private static String getYMD() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Yields a yyyyMMdd-style key, adding 1 because Calendar months start at 0; it is compared
		// as a string against update_date.
		return String.format("%4d%02d%02d",
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1,
						cal.get(Calendar.DAY_OF_MONTH));
	}
	

	public static int[] getPattern(Context context, int category_type_num, String area_code) {
		synchronized (mCategoryTypeRandomLock) {
			// 旧形式のパターンファイルを削除する
			Store.deleteFile(context, "AvatarPattern.dat");
			int category_num = PreferenceUtils.getInt(context, "category_id_num", 0);
			int category_type_max_num = PreferenceUtils.getInt(context, "category_type_num", 0);
			Map<String, CategoryTypeRandomDataDto> map = getCategoryTypeRandomDtoMap(context);
			CategoryTypeRandomDataDto dto = null;
			if (map.containsKey(area_code)) {
				dto = map.get(area_code);
			}
			String ymd = getYMD();
			if (dto == null || !ymd.equals(dto.update_date) || category_num != dto.category_num || category_type_max_num != dto.category_type_max_num) {
				// リクエスト日付、カテゴリーIDの数、カテゴリーIDのタイプの最大数
				// のいずれかが異なる場合は、新しく作るパターンをセットする。
				dto = makePattern(context, category_num, category_type_max_num, area_code, ymd);
			}
			// Returns the array whose count equals category_type_num, so a value outside
			// 1..category_type_max_num (including any request when the max is 0) gives null.
			for(CategoryTypeRandomDataPatternDto pattern : dto.random_pattern) {
				if( pattern.category_type_num == category_type_num ) {
					return pattern.random_pattern;
				}
			}
			return null;
		}
	}

	private static void saveCategoryTypeRandom(Context context, Map<String, CategoryTypeRandomDataDto> map) {
		if( null == map || map.size() < 0 ) return;
		// 日付が異なるものはクリアする
		String ymd = getYMD();
		CategoryTypeRandomDto dto = new CategoryTypeRandomDto();
		dto.data = new ArrayList<CategoryTypeRandomDataDto>();
		for(String area_code : map.keySet() ) {
			CategoryTypeRandomDataDto tmp = map.get(area_code);
			// Only entries dated today are written, so areas from earlier days vanish on the next
			// save.
			if( ymd.equals(tmp.update_date) ) {
				dto.data.add(tmp);
			}
		}
		
		String json = new Gson().toJson(dto);
		PreferenceUtils.setCategoryTypeRandomJson(context, json);
	}

}
