/*
 * Exercises the push settings screen, from the settings drawer item through to what is stored and
 * scheduled. setUp stores a timer for 7:00 with a day value of 127, opens the screen and waits
 * until its otherInfo view is visible, which the tests treat as the end of loading. save taps the
 * check menu item and returns the dialog_id of the dialog the app puts in
 * Exclusive.mDialogFragment; every saving test expects 40. The tests read results back with
 * Store.loadTimer and, for the time, from the alarm that ShadowAlarmManager recorded.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.openFromDrawer;
import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.push.FCMService;
import jp.co.solnevan.mtl.osharetenki.push.PushUtils;

/** Push notification settings: time on the wheel, weekdays, rain condition. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class PushSettingsTest {

	private Application app;
	private RecruitWeatherActivity a;

	/** Settings → push settings, once FCM has given the app its token and the backend its user id. */
	@Before
	public void setUp() {
		app = AppTestSupport.app();
		// Allows exact alarms so that the daily alarm can be scheduled.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		Store.saveTimer(app, new TimerData(true, new AreaData("003006003017", "新宿区", "東京都"), 127, 0, 7, 0));
		a = openFromDrawer(R.id.configuration, 1);
		assertTrue(showing(a, ConfigurationFragment.class));
		// The nanoTime suffix makes the token differ on every run.
		Robolectric.setupService(FCMService.class).onNewToken("push-" + System.nanoTime());
		a.findViewById(R.id.app_settings_push_setting).performClick();
		assertTrue(showing(a, PushSettingsFragment.class));
		// Waits up to 10 seconds.
		assertTrue(runUntil(() -> a.findViewById(R.id.otherInfo).getVisibility() == View.VISIBLE, 10));
	}

	private int save() {
		shadowOf(a).clickMenuItem(R.id.menu_push_settings_check);
		ShadowLooper.idleMainLooper();
		// Reads the dialog the save put into Exclusive.mDialogFragment; if no dialog was shown,
		// this throws.
		return ((CustomDialogDto) Exclusive.mDialogFragment.getArguments().getParcelable("dialog_dto")).dialog_id;
	}

	@Test
	public void wheelTimeIsSavedAndTheDailyAlarmSet() {
		WheelView hours = a.findViewById(R.id.hour_selection_wheelview), minutes = a.findViewById(R.id.min_selection_wheelview);
		// From the stored 7:00, one item on the hour wheel gives 8. Two items on the minute wheel
		// must give 10, so the test relies on the minute wheel stepping by five.
		hours.setCurrentItem(hours.getCurrentItem() + 1, false);
		minutes.setCurrentItem(minutes.getCurrentItem() + 2, false);
		assertEquals(40, save());
		TimerData t = Store.loadTimer(app);
		assertEquals(8, t.hour);
		assertEquals(10, t.minute);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Takes the first scheduled alarm whose PendingIntent targets LocalPushReceiver; get()
		// fails the test if there is none.
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().stream()
				.filter(s -> PushUtils.LocalPushReceiver.class.getName().equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName()))
				.findFirst().get();
		Calendar at = Calendar.getInstance();
		// Rounds the trigger time to the nearest whole minute before hour and minute are read in
		// the default time zone; for example, 8:09:59.7 becomes 8:10:00.
		at.setTimeInMillis(Math.round(daily.triggerAtTime / 60000.0) * 60000);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(10, at.get(Calendar.MINUTE));
	}

	@Test
	public void weekdaysAndRainConditionAreSaved() {
		a.findViewById(R.id.dayOfWeek).performClick();
		assertTrue(showing(a, PushSettingsDayOfWeekFragment.class));
		// Toggles Saturday and Sunday on the weekday screen; pressing back then returns to the
		// main settings.
		a.findViewById(R.id.saturday).performClick();
		a.findViewById(R.id.sunday).performClick();
		a.onBackPressed();
		assertTrue(showing(a, PushSettingsFragment.class));
		a.findViewById(R.id.condition).performClick();
		assertTrue(showing(a, PushSettingsConditionFragment.class));
		a.findViewById(R.id.div3).performClick();
		a.onBackPressed();
		assertTrue(showing(a, PushSettingsFragment.class));
		assertEquals(40, save());
		TimerData t = Store.loadTimer(app);
		// Starting from 127, the two weekday taps must remove 1 and 64, leaving 62.
		assertEquals(127 - 1 - 64, t.day_of_week);
		// Choosing div3 on the condition screen must store condition 30.
		assertEquals(30, t.condition);
	}

	@Test
	public void anEveningTimeIsKeptWhenSavedUntouchedOnATwelveHourClock() {
		// Switches the system clock to 12-hour display before the screen is reopened.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		// 19:00 is stored after setUp has already opened the screen, so only a reopened screen
		// shows it.
		Store.saveTimer(app, new TimerData(true, new AreaData("003006003017", "新宿区", "東京都"), 127, 0, 19, 0));
		a.onBackPressed(); // reopened, so the screen starts with the 12-hour wheels on 7 PM
		assertTrue(showing(a, ConfigurationFragment.class));
		a.findViewById(R.id.app_settings_push_setting).performClick();
		assertTrue(showing(a, PushSettingsFragment.class));
		shadowOf(a).clickMenuItem(R.id.menu_push_settings_check);
		ShadowLooper.idleMainLooper();
		// Saving without touching the wheels must keep 19, not 7.
		assertEquals(19, Store.loadTimer(app).hour);
	}

	@Test
	public void backLeavesTheScreenAfterTheSavedDialogIsCancelled() {
		WheelView hours = a.findViewById(R.id.hour_selection_wheelview);
		hours.setCurrentItem(hours.getCurrentItem() + 1, false);
		assertEquals(40, save());
		// After the saved dialog is cancelled, back must leave for the settings screen rather than
		// stay.
		Exclusive.mDialogFragment.getDialog().cancel();
		ShadowLooper.idleMainLooper();
		a.onBackPressed();
		assertTrue(showing(a, ConfigurationFragment.class));
	}
}
