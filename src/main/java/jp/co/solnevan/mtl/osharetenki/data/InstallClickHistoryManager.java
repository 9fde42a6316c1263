/*
 * Records which app packages were clicked for install, stored as JSON through PreferenceUtils, and
 * drops them once installed or older than 24 hours. Each public method reads the whole stored list
 * into a map keyed by package name, changes it, and writes it back through
 * saveInstallClickHistory, which is where expiry happens.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.dto.InstallClickHistoryDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.InstallClickHistoryDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

public class InstallClickHistoryManager {
	/** 24時間経ったら削除 */
	private static final long TIME_24_HOURS = (24 * 60 * 60 * 1000);
	
	/**
	 * Returns null when nothing is stored or parsing throws, since the exception is swallowed.
	 */
	public static InstallClickHistoryDto getInstallClickHistoryDtoList(Context context) {
		InstallClickHistoryDto dto = null;
		try {
			String json = PreferenceUtils.getInstallClickHistoryJson(context);
			if( null != json && json.length() > 0 ) {
				dto = new Gson().fromJson(json, InstallClickHistoryDto.class);
			}
		}
		catch(Exception e) {
		}
		return dto;
	}
	
	public static Map<String, InstallClickHistoryDataDto> getInstallClickHistoryDtoMap(Context context) {
		// LinkedHashMap keeps the order read from storage, so a rewrite preserves the sequence in
		// which packages were first added.
		Map<String, InstallClickHistoryDataDto> map = new LinkedHashMap<String, InstallClickHistoryDataDto>();
		InstallClickHistoryDto dto = getInstallClickHistoryDtoList(context);
		if( dto == null ) return map;
		if( null != dto) {
			if( null != dto.data && dto.data.size() > 0 ) {
				for(InstallClickHistoryDataDto d : dto.data ) {
					map.put(d.package_name, d);
				}
			}
		}
		return map;
	}
	
	public static void addInstallClickHistory(Context context, InstallClickHistoryDataDto dto) {
		Map<String, InstallClickHistoryDataDto> map = getInstallClickHistoryDtoMap(context);
		// A second click on the same package replaces its earlier entry with the new record.
		map.put(dto.package_name, dto);
		saveInstallClickHistory(context, map);
	}
	
	/**
	 * インストール完了時、クリック履歴から該当パッケージを削除する。
	 * @param context コンテキスト
	 * @param package_name インストールされたパッケージ名
	 */
	public static void trackInstalledAppGA(Context context, String package_name) {
		Map<String, InstallClickHistoryDataDto> map = getInstallClickHistoryDtoMap(context);
		// パッケージ名がヒットしたら、ボタンをクリックしたインストールである。
		InstallClickHistoryDataDto dto = map.get(package_name);
		if( dto != null ) {
			long click_time = dto.click_time == null ? 0 : dto.click_time;
			long diff = Math.abs(System.currentTimeMillis() - click_time);
			// The entry is removed whether or not its click was recent; a package that is not
			// found still triggers a save, which prunes expired entries.
			map.remove(package_name);
		}
		saveInstallClickHistory(context, map);
	}
	
	private static void saveInstallClickHistory(Context context, Map<String, InstallClickHistoryDataDto> map) {
		InstallClickHistoryDto dto = new InstallClickHistoryDto();
		dto.data = new ArrayList<InstallClickHistoryDataDto>();
		for(String package_name : map.keySet()) {
			InstallClickHistoryDataDto tmp = map.get(package_name);
			long ct = tmp.click_time == null ? 0 : tmp.click_time;
			if( ct > 0 ) {
				// Keeps entries with a positive click_time within 86,400,000 ms of now in either
				// direction; null or zero times are dropped.
				if( Math.abs(System.currentTimeMillis() - ct) <= TIME_24_HOURS ) {
					// 24時間経っていない場合は登録する
					dto.data.add(tmp);
				}
			}
		}
		map.clear();
		if( null != dto.data ) {
			String json = new Gson().toJson(dto);
			PreferenceUtils.setInstallClickHistoryJson(context, json);
		}
	}

}
