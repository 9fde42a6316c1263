/*
 * Hands FCM payloads and a token change to the app through FirebaseMessagingService.deliver and
 * newToken. It checks the notifications posted, where a tap leads, the CONFIG_STALE preference,
 * and which user the backend holds for a new token. setUp saves a timer on LocalPushTest's
 * Shinjuku area. A weather message with that area's metscode is shown; one for another area is
 * not.
 */
package jp.co.solnevan.mtl.osharetenki.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.activity.StartFromNotificationActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** FCM messages and token, through the push stand-in as the system would deliver them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class FcmTest {
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		nm = app.getSystemService(NotificationManager.class);
		Store.saveTimer(app, new TimerData(true, LocalPushTest.SHINJUKU, 127, 0, 7, 0));
	}

	/**
	 * A fixed weather payload in which only metscode varies; the tests compare it with the timer
	 * area's code.
	 */
	private static Map<String, String> weather(String metscode) {
		Map<String, String> m = new HashMap<>();
		m.put("message", "おしゃれ天気（新宿区,20240501）\n晴れ 22/12 降水確率10%");
		m.put("metscode", metscode);
		m.put("area_name", "新宿区");
		m.put("date", "20240501");
		m.put("weather_code", "100");
		m.put("high", "22");
		m.put("low", "12");
		m.put("rainprob", "10");
		m.put("comment", "晴れ");
		return m;
	}

	@Test
	public void weatherForTheTimerAreaIsShownAndItsTapOpensSplashOnThatArea() {
		FirebaseMessagingService.deliver(app, new RemoteMessage("sender", weather("003006003017"), null));
		assertEquals(1, nm.getActiveNotifications().length);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		assertEquals("osharetenki.alarm", n.getChannelId());
		// Ticker is high, low and rain chance from the payload: 22, 12 and 10 give 22°C/12°C 10%.
		assertEquals("22°C/12°C 10%", n.tickerText.toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(StartFromNotificationActivity.class.getName(), tap.getComponent().getClassName());
		// StartFromNotificationActivity finishes in onCreate, so launch gives it no onResume. The
		// splash start it asks for may come later, so the wait uses peek, which leaves the intent
		// in the queue for getNextStartedActivity.
		assertTrue(AppTestSupport.launch(StartFromNotificationActivity.class, tap).isFinishing());
		assertTrue(AppTestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The splash intent must carry the push marker, the message's area code and the
		// select_area flag.
		assertEquals("push", splash.getStringExtra("from_push"));
		assertEquals("003006003017", ((AreaData) splash.getSerializableExtra("area")).area_code);
		assertTrue(splash.getBooleanExtra("select_area", false));
	}

	@Test
	public void weatherForAnotherAreaIsNotShown() {
		FirebaseMessagingService.deliver(app, new RemoteMessage("sender", weather("006003003001"), null));
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void configStaleOnlySetsTheRemoteConfigFlag() {
		Map<String, String> m = new HashMap<>();
		m.put("CONFIG_STALE", "true");
		FirebaseMessagingService.deliver(app, new RemoteMessage("sender", m, "x"));
		// The flag lands in the default shared preferences, and no notification is posted for this
		// message.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CONFIG_STALE", false));
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void newTokenIsStoredAndRegisteredForTheKnownUser() {
		// An old stored token and a register call make the backend give the app a user id first;
		// the wait allows up to 10 s for it.
		FCMUtil.storeRegistrationId(app, "old-token");
		FCMUtil.callRegisterUserAPI(app, null);
		assertTrue(AppTestSupport.runUntil(() -> PreferenceUtils.getUserId(app) > 0, 10));
		int user = PreferenceUtils.getUserId(app);

		// newToken makes the app fetch the current token; the wait ends once that token is stored
		// as the registration id. The backend's USERS, keyed by token, must then hold the same
		// user id.
		FirebaseMessagingService.newToken(app);
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertTrue(AppTestSupport.runUntil(() -> token.equals(FCMUtil.getRegistrationId(app)), 10));
		Backend.User u = Backend.USERS.get(token);
		assertNotNull(u);
		assertEquals(user, u.user_id);
	}
}
