/*
 * Holds one scheduled push setting: an on/off flag, an area, a day of week, a condition code, and
 * an hour and minute. It is Serializable, so it can be stored and restored as a whole. isEnable
 * checks each field against its allowed values, and equals decides whether two settings count as
 * the same.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

import jp.co.solnevan.mtl.osharetenki.CommonConstants;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

public class TimerData implements Serializable {
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -3974088687573793583L;
	
	public static final String FILENAME = "TimerData.dat";
	
	public static final String REG_FLAG_FILENAME = "TimerRegistered.dat";
	
	public boolean push_flg;
	
	public AreaData area_data;
	
	public int day_of_week;
	
	public int condition;
	
	public int hour;
	
	public int minute;
	
	public TimerData() {
		// DO NOTHING
	}
	
	public TimerData(boolean set_push_flg, AreaData area_data, int set_day_of_week, int set_condition, int set_hour, int set_minute) {
		setData(set_push_flg, area_data, set_day_of_week, set_condition, set_hour, set_minute);
	}
	
	public void setData(boolean set_push_flg, AreaData area_data, int set_day_of_week, int set_condition, int set_hour, int set_minute) {
		this.push_flg = set_push_flg;
		this.area_data = area_data;
		this.day_of_week = set_day_of_week;
		this.condition = set_condition;
		this.hour = set_hour;
		this.minute = set_minute;
	}
	
	/**
	 * Stops at the first check that fails. The area must report itself enabled, and day_of_week
	 * must appear in CommonUtilities.getDayOfWeeks(). The condition must appear in
	 * CommonConstants.CONDITION_ARRAY, the hour must be 0–23 and the minute 0–59, so hour 24 or
	 * minute 60 gives false.
	 */
	public boolean isEnable() {
		if (!this.area_data.isEnable())
			return false;
		
		if(!contains(CommonUtilities.getDayOfWeeks(), this.day_of_week))
			return false;
		
		if(!contains(CommonConstants.CONDITION_ARRAY, this.condition))
			return false;
		
		if(this.hour < 0 || this.hour > 23)
			return false;
		
		if(this.minute < 0 || this.minute > 59)
			return false;
		
		return true;
	}
	
	// 配列に値が含まれるか
	private static boolean contains(int[] values, int value) {
		// A null array matches nothing, so the calling check fails and isEnable returns false.
		if (values == null)
			return false;
		for (int v : values) {
			if (v == value)
				return true;
		}
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof TimerData))
			return false;
		
		TimerData another = (TimerData)o;
		
		if(this.push_flg != another.push_flg)
			return false;
		
		// When both flags are off, the other fields are ignored: two disabled timers set to 7:00
		// and 21:30 are equal.
		if(!this.push_flg)
			return true;
		
		// Reached only when both flags are on; the area is compared through AreaData.equals and
		// needs this.area_data to be non-null.
		return (
				this.area_data.equals(another.area_data)
				&& this.day_of_week == another.day_of_week
				&& this.condition == another.condition
				&& this.hour == another.hour
				&& this.minute == another.minute
				);
	}
}
