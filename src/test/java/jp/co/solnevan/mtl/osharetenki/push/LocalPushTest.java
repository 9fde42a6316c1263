/*
 * Fires the app's alarm receivers by explicit broadcast, then checks the notifications posted and
 * the alarms set again. setUp replaces OkClient's static client with one carrying an extra
 * interceptor. That interceptor passes each successful weather/ response through the current edit
 * and counts it in served. tearDown puts the original client back, so other tests get unedited
 * answers. Tests wait with posted() when a notification is expected, and with settle() when none
 * is, because fetching and posting finish later.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The daily weather notification and the condition notifications, fired as their alarms would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class LocalPushTest {
	/**
	 * Shared with FcmTest: the area saved as the only area and as the timer's area, whose forecast
	 * is fetched.
	 */
	static final AreaData SHINJUKU = new AreaData("003006003017", "新宿区", null);
	private Application app;
	private NotificationManager nm;
	private Field clientField;
	private OkHttpClient base;
	/** Changes the backend's forecast items (day, night, tomorrow) before the app reads them. */
	private volatile Consumer<JsonObject> edit = w -> {};
	/**
	 * Count of edited forecast responses; a new test instance starts it at 0, and the test thread
	 * polls it while the interceptor increments it.
	 */
	private final AtomicInteger served = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.app();
		nm = app.getSystemService(NotificationManager.class);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		Store.saveAreaList(app, new ArrayList<>(List.of(SHINJUKU)));
		Store.saveTimer(app, new TimerData(true, SHINJUKU, 127, 0, 7, 0));
		Method get = OkClient.class.getDeclaredMethod("getOkClient", Context.class);
		get.setAccessible(true);
		// getOkClient is private; its result becomes base, the client put back in tearDown and the
		// one the edited client is built from.
		base = (OkHttpClient) get.invoke(null, app);
		clientField = OkClient.class.getDeclaredField("client");
		clientField.setAccessible(true);
		// newBuilder keeps base's settings and adds forecast as an interceptor, so every request
		// through the static client passes it.
		clientField.set(null, base.newBuilder().addInterceptor(this::forecast).build());
	}

	@After
	public void tearDown() throws Exception {
		clientField.set(null, base);
	}

	private Response forecast(Interceptor.Chain chain) throws IOException {
		Response r = chain.proceed(chain.request());
		// Only successful responses whose path contains weather/ are changed; everything else is
		// returned untouched.
		if (!chain.request().url().encodedPath().contains("weather/") || !r.isSuccessful()) return r;
		// string() consumes the body, so a new body is built from the edited JSON with the
		// original content type.
		JsonObject j = JsonParser.parseString(r.body().string()).getAsJsonObject();
		// edit gets data.weather.item, the object holding day, night and tomorrow, and changes it
		// in place.
		edit.accept(j.getAsJsonObject("data").getAsJsonObject("weather").getAsJsonObject("item"));
		// Counted after the edit, so served > 0 means an edited answer has gone back to the app.
		served.incrementAndGet();
		return r.newBuilder().body(ResponseBody.create(r.body().contentType(), j.toString())).build();
	}

	private static void set(JsonObject items, String part, String key, int value) {
		items.getAsJsonObject(part).addProperty(key, value);
	}

	private static int get(JsonObject items, String part, String key) {
		return items.getAsJsonObject(part).get(key).getAsInt();
	}

	private Notification posted() {
		assertTrue("no notification", AppTestSupport.runUntil(() -> nm.getActiveNotifications().length > 0, 10));
		return nm.getActiveNotifications()[0].getNotification();
	}

	/** Waits until the app has handled every forecast fetched so far (the fetches run one at a time). */
	private void settle() {
		// Either callback ends the wait, so a fetch that fails still counts as handled.
		assertTrue(AppTestSupport.runUntil(() -> served.get() > 0, 10));
		AtomicBoolean done = new AtomicBoolean();
		JSONLoader.getWeatherData(app, SHINJUKU.area_code, -1, new APIResultListener() {
			@Override
			public void onResult(int result, int requestCode, String rawJSON) {
				done.set(true);
			}

			@Override
			public void onError(int requestCode, int resultCode, String message, int errorCode) {
				done.set(true);
			}
		});
		assertTrue(AppTestSupport.runUntil(done::get, 10));
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver) {
		List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
		// Keeps only the scheduled alarms whose PendingIntent targets the receiver class by name.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) list.add(a);
		return list;
	}

	@Test
	public void dailyAlarmPostsTheTimerAreasWeatherAndRearms() {
		// An explicit broadcast to the receiver stands in for its alarm going off.
		app.sendBroadcast(new Intent(app, PushUtils.LocalPushReceiver.class));
		Notification n = posted();
		assertEquals("osharetenki.alarm", n.getChannelId());
		View v = n.bigContentView.apply(app, new FrameLayout(app));
		assertEquals("新宿区", ((TextView) v.findViewById(R.id.area)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.high)).getText().toString().matches("-?\\d+°C"));
		assertTrue(((TextView) v.findViewById(R.id.rain)).getText().toString().matches("\\d+%"));
		List<ShadowAlarmManager.ScheduledAlarm> next = alarms(PushUtils.LocalPushReceiver.class);
		assertEquals(1, next.size());
		long in = next.get(0).getTriggerAtMs() - System.currentTimeMillis();
		// The new alarm must lie ahead and at most a day plus 2 s away: 24 × 3 600 000 + 2000 = 86
		// 402 000 ms.
		assertTrue(in > 0 && in <= 24 * 3600_000L + 2000);
	}

	@Test
	public void dailyAlarmWithPushOffShowsNothingAndStops() {
		// Same timer but with its first flag false, which switches the push off.
		Store.saveTimer(app, new TimerData(false, SHINJUKU, 127, 0, 7, 0));
		app.sendBroadcast(new Intent(app, PushUtils.LocalPushReceiver.class));
		// settle, not posted, because no notification is expected; the checks below would pass too
		// early without it.
		settle();
		assertEquals(0, nm.getActiveNotifications().length);
		assertTrue(alarms(PushUtils.LocalPushReceiver.class).isEmpty());
	}

	@Test
	public void warmerTomorrowByMoreThanFiveDegreesNotifiesAt1900AndRearms() {
		// Tomorrow's high is today's plus 6: a day high of 20 gives 26, past the five-degree line.
		edit = w -> set(w, "tomorrow", "high", get(w, "day", "high") + 6);
		app.sendBroadcast(new Intent(app, PushUtils.Push1900Receiver.class));
		assertEquals("明日は今日より気温が5°C以上高い予報です。", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A minute of looper time so the re-arming done after the notification has run before
		// alarms are read.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(1, alarms(PushUtils.Push1900Receiver.class).size());
	}

	@Test
	public void colderTomorrowNotifiesButFiveDegreesDoesNot() {
		// High +5 and low −5, exactly at the line, which must give no notification.
		edit = w -> {
			set(w, "tomorrow", "high", get(w, "day", "high") + 5);
			set(w, "tomorrow", "low", get(w, "day", "low") - 5);
		};
		app.sendBroadcast(new Intent(app, PushUtils.Push1900Receiver.class));
		settle();
		assertEquals(0, nm.getActiveNotifications().length);
		// edit is replaced whole: now only the low is changed, six below today's.
		edit = w -> set(w, "tomorrow", "low", get(w, "day", "low") - 6);
		app.sendBroadcast(new Intent(app, PushUtils.Push1900Receiver.class));
		assertEquals("明日は今日より気温が5°C以上低い予報です。", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void rainTomorrowNotifiesAt2100AndDryDoesNot() {
		// Tomorrow with weather_code 200 must give no notification; code 300 with weather_name 雨
		// must give the rain text.
		edit = w -> w.getAsJsonObject("tomorrow").addProperty("weather_code", "200");
		app.sendBroadcast(new Intent(app, PushUtils.Push2100Receiver.class));
		settle();
		assertEquals(0, nm.getActiveNotifications().length);
		edit = w -> {
			w.getAsJsonObject("tomorrow").addProperty("weather_code", "300");
			w.getAsJsonObject("tomorrow").addProperty("weather_name", "雨");
		};
		app.sendBroadcast(new Intent(app, PushUtils.Push2100Receiver.class));
		assertEquals("明日は雨の予報です。傘を忘れずにでかけましょう！", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void alarmsFiringTogetherBeforeTheKeysAreLoadedBothGetTheWeather() throws Exception {
		// A fresh process, whose S3 keys are not loaded yet: a 21:00 daily push and the 21:00 rain check fire together.
		Field keys = S3Manager.class.getDeclaredField("hasKeys");
		keys.setAccessible(true);
		keys.set(null, false);
		app.sendBroadcast(new Intent(app, PushUtils.LocalPushReceiver.class));
		app.sendBroadcast(new Intent(app, PushUtils.Push2100Receiver.class));
		// served == 2 shows that each receiver's fetch reached the interceptor and neither was
		// dropped.
		assertTrue(AppTestSupport.runUntil(() -> served.get() == 2, 10));
		settle(); // their notifications are posted here, not into the next test
	}
}
