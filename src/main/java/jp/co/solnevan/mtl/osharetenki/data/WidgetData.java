/*
 * Per-widget state: the widget id, its area, a coordinate id, the cached weather text with its
 * update string, whether the last automatic update succeeded, and the time of the last success.
 * Plain getters and setters hold it, and it is Serializable so the whole record can be persisted.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

public class WidgetData implements Serializable {
	
	/**
	 * Changing this value makes previously serialized widget records unreadable.
	 */
	private static final long serialVersionUID = 4260791279341043138L;
	
	private int widget_id;
	private AreaData area;
	private int coodinate_id;
	private String weather_data;
	private String weather_updated;
	private boolean mLastState;
	private long mTimeLastSuccessful;
	
	/**
	 * Leaves the ids at 0, the references null, the last state false and the last-success time 0
	 * until the setters are used.
	 */
	public WidgetData() {
	}
	
	/**
	 * Sets only the identity fields; the cached weather, the last state and the last-success time
	 * keep their defaults.
	 */
	public WidgetData(int widget_id, AreaData area, int coodinate_id) {
		this.widget_id = widget_id;
		this.area = area;
		this.coodinate_id = coodinate_id;
	}
	
	public void setWidgetId(int id) {
		this.widget_id = id;
	}
	
	public int getWidgetId() {
		return widget_id;
	}
	
	public void setArea(AreaData area) {
		this.area = area;
	}
	
	public AreaData getArea() {
		return area;
	}
	
	public void setCoodinateId(int id) {
		this.coodinate_id = id;
	}
	
	public int getCoodinateId() {
		return coodinate_id;
	}
	
	public void setWeatherData(String weather_data) {
		this.weather_data = weather_data;
	}
	
	public String getWeatherData() {
		return this.weather_data;
	}
	
	public void setWeatherUpdated(String weather_updated) {
		this.weather_updated = weather_updated;
	}
	
	public String getWeatherUpdated() {
		return this.weather_updated;
	}
	
	/**
	 * @param lastState 前回天気データ自動更新の成否
	 */
	public void setLastState(boolean lastState) {
		mLastState	= lastState;
	}
	
	/**
	 * @return 前回天気データ自動更新の成否
	 */
	public boolean isLastState() {
		return mLastState;
	}
	
	public void setTimeLastSuccessful(long lastSuccessful) {
		mTimeLastSuccessful	= lastSuccessful;
	}
	
	public long getTimeLastSuccessful() {
		return mTimeLastSuccessful;
	}
}
