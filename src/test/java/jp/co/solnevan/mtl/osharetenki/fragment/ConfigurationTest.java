/*
 * Drives the settings screen, opened from the main drawer, to check the temperature toggle and the
 * language choice. Each test first stores a timer whose push flag is on or off and hands the app
 * an FCM token. With push on, switching to Fahrenheit must register the user and reach the
 * backend's record for that token; with push off, it must stay in preferences only. The language
 * test picks English, checks that cached area answers are dropped and a full refresh is flagged,
 * and then confirms the dialog to restart at SplashActivity.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.followNext;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.openFromDrawer;
import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ToggleButton;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.activity.LanguageActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.push.FCMService;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** Settings (temperature unit) and language. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "ja")
public class ConfigurationTest {

	private Application app;
	private RecruitWeatherActivity a;
	/**
	 * Unique per test instance, so Backend.USERS entries left by other tests never match this
	 * token.
	 */
	private final String token = "token-" + System.nanoTime();

	@Before
	public void setUp() {
		app = AppTestSupport.app();
	}

	/** The settings screen, with the daily push on or off; FCM hands the app its token meanwhile. */
	private void openSettings(boolean push) {
		// The first TimerData argument is the push flag the tests vary; it decides whether the
		// unit change is sent to the backend.
		Store.saveTimer(app, new TimerData(push, new AreaData("003006003017", "新宿区", "東京都"), 127, 0, 7, 0));
		a = openFromDrawer(R.id.configuration, 1);
		assertTrue(showing(a, ConfigurationFragment.class));
		// Delivers the token the backend keys its user record by, after the screen is up.
		Robolectric.setupService(FCMService.class).onNewToken(token);
	}

	@Test
	public void fahrenheitWithPushOnReachesTheUserRecord() {
		openSettings(true);
		ToggleButton celsius = a.findViewById(R.id.app_settings_temperature_togglebutton);
		// Checked means Celsius at the start; the click flips it.
		assertTrue(celsius.isChecked());
		celsius.performClick();
		// Waits until a user id of zero or more is stored (registration done), then idles the main
		// looper so callbacks queued by the answer run before the backend record is read.
		assertTrue(runUntil(() -> PreferenceUtils.getUserId(app) >= 0, 10));
		ShadowLooper.idleMainLooper();
		assertTrue(Backend.USERS.get(token).is_fahrenheit);
		assertEquals(1, PreferenceUtils.getUnitTemp(app));
		assertFalse(celsius.isChecked());
	}

	@Test
	public void fahrenheitWithPushOffStaysLocal() {
		openSettings(false);
		ToggleButton celsius = a.findViewById(R.id.app_settings_temperature_togglebutton);
		celsius.performClick();
		// Only gives the app time to register if it wrongly would; the wait's result is ignored
		// because the key must stay absent.
		runUntil(() -> Backend.USERS.containsKey(token), 2);
		assertEquals(1, PreferenceUtils.getUnitTemp(app));
		assertFalse(celsius.isChecked());
		assertNull(Backend.USERS.get(token));
	}

	@Test
	public void languageChoiceIsStoredCachesClearedAndTheAppRestarts() {
		openSettings(false);
		// Seeds a cached area answer so the test can see the language change remove it.
		PreferenceUtils.setResponsePrefAreaJson(app, "003006", "{\"data\":{}}");
		a.findViewById(R.id.app_settings_language).performClick();
		LanguageActivity lang = (LanguageActivity) followNext();
		assertTrue(showing(lang, LanguageFragment.class));
		// Language rows are tagged with their code; "en" selects English, and the menu item
		// confirms the choice.
		lang.findViewById(R.id.app_settings_language_parent).findViewWithTag("en").performClick();
		shadowOf(lang).clickMenuItem(R.id.menu_push_settings_check);
		ShadowLooper.idleMainLooper();
		assertEquals("en", PreferenceUtils.getLanguageParameterValue(app));
		assertNull(PreferenceUtils.getResponsePrefAreaJson(app, "003006"));
		assertTrue(PreferenceUtils.isNeedForcedRefreshAllJson(app));
		// Confirms the restart dialog, then polls the started activities for up to 10 until one
		// targets SplashActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		assertTrue(runUntil(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName());
		}, 10));
		assertTrue(lang.isFinishing());
	}
}
