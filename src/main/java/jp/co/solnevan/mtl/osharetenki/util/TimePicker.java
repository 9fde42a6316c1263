/*
 * Converts between a 24-hour time and the positions of hour, minute and optional AM/PM wheels,
 * keeping each wheel's item index in a field that a change listener updates as the user scrolls.
 * The mode is chosen only by whether an AM/PM wheel is passed to setup: null means 24-hour,
 * otherwise 12-hour. setup must run before setTime, because setTime moves the wheel views that
 * setup stores. getHour and getMinute turn the stored indexes back into a 24-hour hour and a
 * minute in steps of MINUTE_INTERVAL.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import jp.co.solnevan.mtl.osharetenki.widget.ClockTimeWheelAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 時間ピッカー.
 */
public class TimePicker {
    /** コンテキスト*/
    private Context context;
    /** 時ホイールビュー*/
    private WheelView hourWheelView;
    /** 分ホイールビュー*/
    private WheelView minWheelView;
    /** AM PMホイールビュー*/
    private WheelView ampmWheelView;
    /** 時*/
    private int hour;
    /** 分*/
    private int minute; // 0 - 11
    /** AM or PM*/
    private int ampm; // 0 - AM or 1 - PM
    /** 分の間隔 */
    private static final int MINUTE_INTERVAL = 5;

    /**
     * コンストラクタ.
     */
    public TimePicker(Context context) {
        this.context = context;
    }

    /**
     * 時を返すメソッド.
     * @return
     *      時
     */
    public int getHour() {
        // hour holds the hour wheel's index and ampm is 0 or 1, so index 3 with PM gives 3 + 12 =
        // 15; in 24-hour mode ampm is never set and stays 0, so the index is returned as is.
        return hour + ampm * 12;
    }

    /**
     * 分を返すメソッド.
     * @return
     *      分
     */
    public int getMinute() {
        // minute is a wheel index, not minutes, so index 7 returns 35.
        return minute * MINUTE_INTERVAL;
    }

    /**
     * TimePickerのセットアップメソッド.
     * 時、分ホイールおよびのAM PMホイールを使って
     * 時間入力するViewを用意します。
     * @param hourWheelView
     *      時ホイールビュー
     * @param minWheelView
     *      分ホイールビュー
     * @param ampmWheelView
     *      AM PMホイールビュー
     * @param initialHour
     *      時の初期値 (24時間表記)
     * @param initialMinute
     *      分の初期値
     * @param textSize
     *      文字のサイズ
     * @param textColor
     *      文字の色
     * @param shadowsColors
     *      ホイールの影の色
     */
    public void setup(
            WheelView hourWheelView,
            WheelView minWheelView,
            WheelView ampmWheelView,
            int initialHour,
            int initialMinute,
            int textSize,
            int textColor,
            int[] shadowsColors) {

        // The views must be stored before setTime is called, because setTime moves them and is24
        // reads ampmWheelView to pick the mode.
        this.hourWheelView = hourWheelView;
        this.minWheelView = minWheelView;
        this.ampmWheelView = ampmWheelView;

        // 初期値の設定
        setTime(initialHour, initialMinute);

        // 時ホイールビューの設定
        AbstractWheelTextAdapter hourAdapter =
        		is24() ?
        				new ClockTimeWheelAdapter(context, 0, 23, 1, "%1$2d") :
        					new ArrayWheelAdapter<String>(context,
        							new String[] {"0", " 1", " 2", " 3", " 4", " 5", " 6", " 7", " 8", " 9", "10", "11"}
        							);

        // The 12-hour adapter lists twelve labels, so its item index equals the hour modulo 12
        // that setTime writes; the 24-hour adapter is built with 0 to 23 in steps of 1, so index
        // and hour match.
        hourAdapter.setTextSize(textSize);
        hourAdapter.setTextColor(textColor);
        hourWheelView.setViewAdapter(hourAdapter);
        hourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Stores the raw position, which is the full hour in 24-hour mode and the hour
                // within the half-day in 12-hour mode.
                hour = newValue;
            }
        });
        hourWheelView.setShadowsColors(shadowsColors);

        // 分ホイールビューの設定
        ClockTimeWheelAdapter minAdapter = new ClockTimeWheelAdapter(context, 0, 59, MINUTE_INTERVAL, "%1$02d");
        minAdapter.setTextSize(textSize);
        minAdapter.setTextColor(textColor);
        minWheelView.setViewAdapter(minAdapter);
        minWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Stores the item index, which getMinute scales by MINUTE_INTERVAL.
                minute = newValue;
            }
        });
        minWheelView.setShadowsColors(shadowsColors);

        // In 24-hour mode the AM/PM wheel is null, so this block is skipped and ampm keeps its
        // default 0.
        if (!is24()) {
            // AM PMホイールビューの設定
            ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(context, new String[] {"AM", "PM"});
            ampmAdapter.setTextSize(textSize);
            ampmAdapter.setTextColor(textColor);
            ampmWheelView.setViewAdapter(ampmAdapter);
            ampmWheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    ampm = newValue;
                }
            });
            ampmWheelView.setShadowsColors(shadowsColors);
            ampmWheelView.setRepeatEnabled(false);
        }
    }

    /**
     * TimePickerの時分設定メソッド.
     * 外部から時分を明示的に変更できるメソッドです。
     * @param newHourValue
     *      設定する時の値(24時間表記)
     * @param newMinuteValue
     *      設定する分の値
     */
    public void setTime(int newHourValue, int newMinuteValue) {
        // Example in 12-hour mode for 14:37: hour becomes 14 % 12 = 2, minute becomes 37 / 5 = 7
        // (integer division drops the remainder, so 35 is shown), and ampm becomes 1.
        hour = is24() ? newHourValue : newHourValue % 12;
        minute = newMinuteValue / MINUTE_INTERVAL;

        hourWheelView.setCurrentItem(hour, false);
        minWheelView.setCurrentItem(minute, false);

        if (!is24()) {
            // Expects an hour from 0 to 23, so newHourValue / 12 is 0 before noon and 1 from noon
            // on.
            ampm = newHourValue / 12;
            ampmWheelView.setCurrentItem(newHourValue / 12, false);
        }
    }

    private boolean is24() {
    	// Before setup has run the field is null, so this also reports 24-hour mode.
    	return ampmWheelView == null;
    }
}
