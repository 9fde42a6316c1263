/*
 * Robolectric tests of the three home-screen widget sizes, driven through the shadow
 * AppWidgetManager, broadcasts and the shadow AlarmManager. setUp clears the providers' static
 * screen receivers, lets exact alarms be scheduled and stores Shinjuku as the only area. place()
 * creates a widget and optionally saves its WidgetData. shown() then broadcasts that size's
 * individual-update action and polls the rendered view until it shows Shinjuku. Other tests read
 * recorded broadcasts by action through sent(), scheduled alarms through alarm() and the 4x2 clock
 * digits through minutes(). tearDown clears the static receivers again.
 */
package jp.co.solnevan.mtl.osharetenki.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget2x1;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget2x2;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget4x2;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Configuring, showing, tapping and refreshing the home-screen widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class WidgetTest {
	private static final String SHINJUKU = "003006003017";
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws ReflectiveOperationException {
		app = AppTestSupport.app();
		forgetScreenReceivers();
		// Lets the shadow AlarmManager accept exact alarms for the whole test.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Shinjuku is the first and only stored area, the default the configure screen is expected
		// to show.
		Store.saveAreaList(app, new ArrayList<>(List.of(new AreaData(SHINJUKU, "新宿区", null))));
	}

	@After
	public void tearDown() throws ReflectiveOperationException {
		forgetScreenReceivers();
	}

	/**
	 * As a new process would: the providers hold their screen receivers in static fields, registered with this test's
	 * application; left set, a later test's widget update would unregister them from another application and throw.
	 */
	public static void forgetScreenReceivers() throws ReflectiveOperationException {
		for (Class<?> c : List.of(RecruitWeatherWidget2x1.class, RecruitWeatherWidget2x2.class, RecruitWeatherWidget4x2.class))
			for (String f : new String[] { "mScreenOnReceiver", "mScreenOffReceiver" }) {
				Field field = c.getDeclaredField(f);
				field.setAccessible(true);
				// The fields are static, so the target object passed is null.
				field.set(null, null);
			}
	}

	/** Places a widget; with a name, it is configured for Shinjuku under that name. */
	private int place(Class<? extends AppWidgetProvider> cls, int layout, String name) {
		int id = widgets.createWidget(cls, layout);
		// Without a name no WidgetData is saved, which leaves the widget unconfigured as the
		// configure tests need.
		if (name != null) Store.saveWidgetData(app, id, new WidgetData(id, new AreaData(SHINJUKU, name, null), 0));
		return id;
	}

	/** Places a configured widget and has it fetch its weather as a save in its configure screen does; its id, once shown. */
	private int shown(Class<? extends AppWidgetProvider> cls, int layout, String name, String action) {
		int id = place(cls, layout, name);
		// The individual-update action, addressed to the provider class with the widget id, as a
		// save in the configure screen sends it.
		app.sendBroadcast(new Intent(app, cls).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// The 2x1 view is checked without an avatar; the other sizes must show one too.
		assertTrue(cls.getSimpleName(), AppTestSupport.runUntil(() -> showsShinjuku(id, cls != RecruitWeatherWidget2x1.class), 15));
		return id;
	}

	private boolean showsShinjuku(int id, boolean avatar) {
		View v = widgets.getViewFor(id);
		// True when the area name reads 新宿区 and the main view is visible, and, when avatar is
		// asked for, the avatar is visible as well.
		return "新宿区".equals(((TextView) v.findViewById(R.id.area_name)).getText().toString())
				&& v.findViewById(R.id.main).getVisibility() == View.VISIBLE
				&& (!avatar || v.findViewById(R.id.avatar).getVisibility() == View.VISIBLE);
	}

	private WidgetConfigureActivity2x2 configure(int id) {
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigureActivity2x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return AppTestSupport.launch(WidgetConfigureActivity2x2.class, i);
	}

	private List<Intent> sent(String action) {
		// Every broadcast the application has sent during this test, kept in send order, filtered
		// by action.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void configureDefaultsToTheFirstAreaAndSaveStoresAndRefreshesTheWidget() {
		int id = place(RecruitWeatherWidget2x2.class, R.layout.widget2x2, null);
		WidgetConfigureActivity2x2 a = configure(id);
		assertEquals("新宿区", ((TextView) a.findViewById(R.id.checkPointStr)).getText().toString());
		// Clicking the check menu item is the save; the call returns false if it was not handled.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_push_settings_check));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(new File(app.getFilesDir(), "Widget_" + id + ".dat").exists());
		// The save sends exactly one 2x2 individual update, carrying this widget's id.
		List<Intent> refresh = sent(RecruitWeatherWidget2x2.ACTION_INDIVIDUAL_22);
		assertEquals(1, refresh.size());
		assertEquals(id, refresh.get(0).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(AppTestSupport.runUntil(() -> showsShinjuku(id, true), 15));
	}

	@Test
	public void aFourthWidgetIsRefused() {
		// Three configured widgets, one of each size, are already placed.
		place(RecruitWeatherWidget2x1.class, R.layout.widget2x1, "新宿区");
		place(RecruitWeatherWidget4x2.class, R.layout.widget4x2, "新宿区");
		place(RecruitWeatherWidget2x2.class, R.layout.widget2x2, "新宿区");
		int id = place(RecruitWeatherWidget2x2.class, R.layout.widget2x2, null);
		// The fourth is refused at configure: a cancelled result, the maximum-number toast and no
		// Widget_<id>.dat file.
		WidgetConfigureActivity2x2 a = configure(id);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.toast_widget_settings_max_number_widget_text), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getFilesDir(), "Widget_" + id + ".dat").exists());
	}

	@Test
	public void eachSizeShowsTheBackendWeatherForItsArea() {
		Object[][] sizes = { { RecruitWeatherWidget2x1.class, R.layout.widget2x1, RecruitWeatherWidget2x1.ACTION_INDIVIDUAL_21 },
				{ RecruitWeatherWidget2x2.class, R.layout.widget2x2, RecruitWeatherWidget2x2.ACTION_INDIVIDUAL_22 },
				{ RecruitWeatherWidget4x2.class, R.layout.widget4x2, RecruitWeatherWidget4x2.ACTION_INDIVIDUAL_42 } };
		for (Object[] s : sizes) {
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) s[0];
			// Stored under the name shinjuku, yet the saved data then reads 新宿区, so the fetch
			// replaces the stored name with the backend's.
			int id = shown(cls, (int) s[1], "shinjuku", (String) s[2]);
			assertEquals("新宿区", Store.loadWidgetData(app, id).getArea().area_name);
		}
	}

	@Test
	public void tapOpensTheMainScreenOnTheWidgetsArea() {
		int id = shown(RecruitWeatherWidget2x2.class, R.layout.widget2x2, "新宿区", RecruitWeatherWidget2x2.ACTION_INDIVIDUAL_22);
		// The tap goes through the widget's rendered view and is expected to open the main screen
		// on the stored area with avatar 0.
		widgets.getViewFor(id).findViewById(R.id.cover_textview).performClick();
		assertTrue(AppTestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(RecruitWeatherActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(SHINJUKU, ((AreaData) main.getSerializableExtra("area")).area_code);
		assertEquals(0, main.getShortExtra("avatar", (short) -1));
	}

	@Test
	public void tapOnAnUnknownWidgetAsksToDeleteIt() {
		// No WidgetData exists for id 999; the receiver is expected to show the delete toast and
		// start nothing.
		app.sendBroadcast(new Intent(app, WidgetClickReceiver.class).setAction(WidgetClickReceiver.ACTION_CLICK_MAIN)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 999).putExtra(WidgetClickReceiver.INTENT_PARAM_CLICK_BROADCAST_TYPE, 1));
		// The result is not asserted; the toast check below fails on its own if no toast appeared.
		AppTestSupport.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2);
		assertEquals(app.getString(R.string.toast_widget_settings_please_delete_widget_text), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void timeSetRefreshesTheWidgetsWhenLastSeenOnline() {
		// Records the last seen network state as connected, the condition the test's name gives
		// for fetching.
		TempPreferenceUtils.setNetworkStateConnected(app, true);
		int id = place(RecruitWeatherWidget2x1.class, R.layout.widget2x1, "shinjuku");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> all = sent(RecruitWeatherWidget.ACTION_ALL_UPDATE);
		// One ACTION_TIME_CHANGED yields three all-update broadcasts; with a default of false, any
		// broadcast without EXTRA_DATA_GET fails the check.
		assertEquals(3, all.size());
		assertTrue(all.stream().allMatch(i -> i.getBooleanExtra(RecruitWeatherWidget.EXTRA_DATA_GET, false)));
		assertTrue(AppTestSupport.runUntil(() -> showsShinjuku(id, false), 15));
	}

	@Test
	public void connectivityChangesRedrawOnceInFiveMinutesWithoutFetching() {
		// Two changes in a row, yet only three all-update broadcasts are expected in total.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// The condition is always false, so this only waits out the full timeout of 6 for delayed
		// work.
		AppTestSupport.runUntil(() -> false, 6);
		List<Intent> all = sent(RecruitWeatherWidget.ACTION_ALL_UPDATE);
		assertEquals(3, all.size());
		// The default is true, so each broadcast must carry EXTRA_DATA_GET explicitly set to
		// false.
		assertTrue(all.stream().noneMatch(i -> i.getBooleanExtra(RecruitWeatherWidget.EXTRA_DATA_GET, true)));
	}

	@Test
	public void dateChangeAfterUnlockFetchesNewWeather() {
		WidgetAlarmReceiver r = new WidgetAlarmReceiver();
		// Unlock first, then the date change, delivered straight to a new receiver instead of by
		// broadcast.
		r.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		r.onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> all = sent(RecruitWeatherWidget.ACTION_ALL_UPDATE);
		// Only the latest all-update broadcast is checked: it must fetch.
		assertTrue(all.get(all.size() - 1).getBooleanExtra(RecruitWeatherWidget.EXTRA_DATA_GET, false));
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		// The first scheduled alarm whose PendingIntent holds the action; get() throws if there is
		// none.
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
				.filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
	}

	@Test
	public void fourByTwoClockIsRedrawnByItsMinuteAlarmAndTheTenMinuteAlarmSkipsMidnight() {
		int id = shown(RecruitWeatherWidget4x2.class, R.layout.widget4x2, "shinjuku", RecruitWeatherWidget4x2.ACTION_INDIVIDUAL_42);
		ShadowAlarmManager.ScheduledAlarm tick = alarm(RecruitWeatherWidget4x2.ACTION_ALL_TIME_UPDATE);
		// The minute alarm must fire within 63 000 ms, a minute plus 3 seconds.
		long delay = tick.triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 0 && delay <= 63_000);
		PreferenceUtils.setDifferenceGMT(app, PreferenceUtils.getServerTime(app) + delay); // the server clock reaches the alarm
		// Minute of the hour of the moved server clock, zero padded: 7 500 000 ms is 125 minutes,
		// giving 05.
		String next = String.format("%02d", PreferenceUtils.getServerTime(app) / 60_000 % 60);
		// The clock must not already show that minute, or the redraw check below would prove
		// nothing.
		assertNotEquals(next, minutes(id));
		app.sendBroadcast(shadowOf(tick.operation).getSavedIntent());
		assertTrue(AppTestSupport.runUntil(() -> next.equals(minutes(id)), 10));

		// Japan time 23:55 gives 00:00:03 (not 00:05), 00:02 gives 00:07:03..56 (not 00:12)
		ZoneId jst = ZoneId.of("Asia/Tokyo");
		long midnight = LocalDate.now(jst).plusDays(1).atStartOfDay(jst).toInstant().toEpochMilli();
		// Each row holds the server-time offset from the next Japan midnight in ms, then the
		// inclusive lower and exclusive upper bound for the next all-update alarm after midnight.
		for (long[] c : new long[][] { { -300_000, 3_000, 4_000 }, { 120_000, 423_000, 477_000 } }) {
			PreferenceUtils.setDifferenceGMT(app, midnight + c[0]);
			// An all-update without fetching, after which the all-update alarm is read back.
			app.sendBroadcast(new Intent(app, RecruitWeatherWidget4x2.class).setAction(RecruitWeatherWidget.ACTION_ALL_UPDATE)
					.putExtra(RecruitWeatherWidget.EXTRA_DATA_GET, false));
			shadowOf(Looper.getMainLooper()).idle();
			// Adds the difference to turn the trigger time into server time, then measures from
			// midnight: an offset of -300 000 is 23:55 and must give 3 000 to 3 999 ms.
			long at = alarm(RecruitWeatherWidget.ACTION_ALL_UPDATE).triggerAtTime + PreferenceUtils.getDifferenceGMT(app) - midnight;
			assertTrue(at + " after midnight", at >= c[1] && at < c[2]);
		}
	}

	/** The two minute digits of a 4x2 widget's clock. */
	private String minutes(int id) {
		View v = widgets.getViewFor(id);
		String s = "";
		for (int r : new int[] { R.id.time_minite10, R.id.time_minite1 }) {
			Drawable d = ((ImageView) v.findViewById(r)).getDrawable();
			// Keeps the last character of each digit drawable's resource entry name, so the tens
			// image and then the units image give a two-character minute string.
			s += app.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId()).replaceAll(".*(.)$", "$1");
		}
		return s;
	}
}
