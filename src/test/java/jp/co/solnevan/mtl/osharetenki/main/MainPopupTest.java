/*
 * Robolectric tests of the popups the main screen opens by itself after its weather loads: a
 * rain-dependent campaign, the store-rating chain on the fifth launch, popups and regional notices
 * from the server, a service-stop notice and the update prompt driven by Firebase Remote Config.
 * Each test first sets up state through the helpers here: launch count, forecast rain, and JSON
 * edits registered in MainScreenTest.EDITS before the screen opens. It then opens the screen with
 * MainScreenTest.open and polls with runUntil until a dialog with an expected text is showing.
 * Finally it clicks a button and checks the started activity, the fragment in R.id.main or the
 * process kill.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.app;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.EDITS;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.SHINJUKU;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.open;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.texts;
import static jp.co.solnevan.mtl.osharetenki.main.TimeLineTest.dialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.fragment.AppUpdateDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.PresentFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.SurveyBrowserFragment;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** What the main screen shows on its own once the weather has loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class MainPopupTest {
	/**
	 * The text the rainy-day campaign dialog shows; shown() looks for it among the visible
	 * TextViews of each open dialog.
	 */
	static final String CAMPAIGN = "雨の日のお出かけに";

	@Before
	public void setUp() throws Exception {
		// Reuses the main screen's reset: finished tutorial, enough storage, cleared static caches
		// and a recording HTTP client with no edits yet.
		MainScreenTest.reset();
	}

	@After
	public void tearDown() {
		// The notice answer and the Remote Config defaults are process-wide, so without these
		// resets one test's values would reach the next.
		Backend.setNotices(null);
		FirebaseRemoteConfig.getInstance().reset();
	}

	/** This version has been launched that many times before, with a widget already in use. */
	static void launchedBefore(int times) {
		// The version is saved before counting, so the increments below count launches of this
		// version; times 4 makes the next open the fifth launch, which the rating tests rely on.
		Context c = app();
		Store.saveCurrentVersion(c);
		for (int i = 0; i < times; i++) Store.incLaunchCount(c);
		PreferenceUtils.setHasEverUsedWidget(c, true);
	}

	/** Today's chance of rain in the forecast the server sends. */
	static void rain(int percent) {
		// Registered under one pattern for every weather path, so every area's forecast gets the
		// same value, and a second call replaces the first edit instead of adding one.
		EDITS.put(".*/weather/.*", w -> {
			w.getAsJsonObject("data").getAsJsonObject("weather").getAsJsonObject("item").getAsJsonObject("day").addProperty("rainprob", String.valueOf(percent));
			return w;
		});
	}

	/** The dialog on screen showing a text, or null. */
	static Dialog shown(Activity a, String text) {
		// Only DialogFragments of the platform fragment manager are searched; the update prompt
		// sits in the support manager and is read through updatePrompt() instead.
		for (Fragment f : a.getFragmentManager().getFragments())
			if (f instanceof DialogFragment) {
				Dialog d = ((DialogFragment) f).getDialog();
				// A dialog counts only while showing, and texts() collects only shown TextViews,
				// so a hidden label never matches.
				if (d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains(text)) return d;
			}
		return null;
	}

	static Intent nextActivity() {
		// Takes the next intent Robolectric recorded as started, so each call returns the
		// following one, or null when none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- launch popups

	/** The first launch of this version: it brings the server's popup data; the user then leaves. */
	static void firstLaunch() {
		launchedBefore(0);
		// The first visit brings the server's popup data and is then finished, so the second
		// open() in a test is the launch that acts on it.
		open().finish();
	}

	@Test
	public void theRainyDayCampaignShowsOnceOnARainyLaunch() {
		// 60 meets the campaign's rain condition; theCampaignWaitsForItsRainCondition uses 40 with
		// the same setup and expects no campaign.
		rain(60);
		firstLaunch();
		RecruitWeatherActivity a = open();
		assertTrue(runUntil(() -> shown(a, CAMPAIGN) != null, 5));
		shown(a, CAMPAIGN).findViewById(R.id.popup_close).performClick();
		a.finish();
		RecruitWeatherActivity again = open();
		// A condition that never holds makes runUntil just run the looper for 2 s, giving a late
		// popup time to appear before the null check.
		runUntil(() -> false, 2);
		assertNull("its ONCE term is used up", shown(again, CAMPAIGN));
	}

	@Test
	public void theCampaignWaitsForItsRainCondition() {
		rain(40);
		firstLaunch();
		RecruitWeatherActivity a = open();
		runUntil(() -> false, 2);
		assertNull(shown(a, CAMPAIGN));
	}

	@Test
	public void theReviewPopupOfTheFifthLaunchLeadsToTheStore() {
		// Four earlier launches make this open the fifth; rain(0) keeps the rainy-day campaign out
		// of the way.
		launchedBefore(4);
		rain(0);
		RecruitWeatherActivity a = open();
		String title = a.getString(R.string.lb_evaluate_top_title);
		assertTrue(runUntil(() -> shown(a, title) != null, 5));
		// Submitting the first question leads to the second rating dialog, whose submit starts the
		// store intent checked below.
		shown(a, title).findViewById(R.id.popup_submit).performClick();
		String review = a.getString(R.string.lb_evaluate_review_title);
		assertTrue(runUntil(() -> shown(a, review) != null, 5));
		shown(a, review).findViewById(R.id.popup_submit).performClick();
		assertEquals("market://details?id=jp.co.solnevan.mtl.osharetenki", nextActivity().getDataString());
	}

	@Test
	public void aDeclinedReviewLeadsToTheSurvey() {
		launchedBefore(4);
		rain(0);
		RecruitWeatherActivity a = open();
		String title = a.getString(R.string.lb_evaluate_top_title);
		assertTrue(runUntil(() -> shown(a, title) != null, 5));
		// Closing the first question takes the other branch: a request dialog whose submit puts
		// SurveyBrowserFragment into R.id.main.
		shown(a, title).findViewById(R.id.popup_close).performClick();
		String request = a.getString(R.string.lb_evaluate_request_title);
		assertTrue(runUntil(() -> shown(a, request) != null, 5));
		shown(a, request).findViewById(R.id.popup_submit).performClick();
		assertTrue(runUntil(() -> a.getFragmentManager().findFragmentById(R.id.main) instanceof SurveyBrowserFragment, 5));
	}

	@Test
	public void aOneDayPopupFromTheServerOpensThePresents() {
		// Five earlier launches make this the sixth, not the fifth, and evaluate_recommendation is
		// set as well, leaving the server popup as the one expected.
		launchedBefore(5);
		PreferenceUtils.putBoolean(app(), "evaluate_recommendation", true);
		rain(0);
		// Replaces the popups array of the popups answer with one type 2 entry; its title and
		// caption are what the test then looks for.
		EDITS.put(".*/android_popups\\.json", j -> {
			j.getAsJsonObject("data").add("popups", JsonParser.parseString("[{\"popup_id\":501,\"title\":\"今日だけのお知らせ\",\"caption\":\"プレゼントが届いています\","
					+ "\"type\":2,\"button_label_ok\":\"見る\",\"button_label_cancel\":\"あとで\",\"priority\":1,\"locales\":[\"ja\"]}]"));
			return j;
		});
		RecruitWeatherActivity a = open();
		assertTrue(runUntil(() -> shown(a, "今日だけのお知らせ") != null, 5));
		Dialog d = shown(a, "今日だけのお知らせ");
		assertTrue(texts(d.getWindow().getDecorView(), new ArrayList<>()).contains("プレゼントが届いています"));
		d.findViewById(R.id.popup_submit).performClick();
		assertTrue(runUntil(() -> a.getFragmentManager().findFragmentById(R.id.main) instanceof PresentFragment, 5));
	}

	@Test
	public void aRegionalNoticeOpensItsAppWhenTheAppIsInstalled() throws Exception {
		launchedBefore(5);
		PreferenceUtils.putBoolean(app(), "evaluate_recommendation", true);
		rain(0);
		String partner = "com.example.partner";
		// One type 3 notice with an empty regions list and an app_or_store action naming the
		// partner package.
		EDITS.put(".*/android_notices\\.json", j -> {
			j.getAsJsonObject("data").add("popups", JsonParser.parseString("[{\"popup_id\":502,\"title\":\"地域のお知らせ\",\"type\":3,"
					+ "\"button_label_ok\":\"開く\",\"priority\":1,\"locales\":[\"ja\"],\"regions\":[],"
					+ "\"action\":{\"transition\":\"app_or_store\",\"app\":{\"package_name\":\"" + partner + "\"}}}]"));
			return j;
		});
		ComponentName main = new ComponentName(partner, partner + ".Main");
		// Registers a launcher activity for the partner package in Robolectric's package manager,
		// so the package resolves as installed; the assertion then expects that component, not a
		// store page.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		RecruitWeatherActivity a = open();
		assertTrue(runUntil(() -> shown(a, "地域のお知らせ") != null, 5));
		shown(a, "地域のお知らせ").findViewById(R.id.popup_submit).performClick();
		assertEquals("the app, not its store page", main, nextActivity().getComponent());
	}

	// ---------------------------------------------------------------- SDS stop notice

	static final String STOP = "{\"versions\":[{\"version\":\"1.0.0\",\"version_up_cd\":\"9\",\"message\":\"このサービスは終了しました\"}],\"notifications\":[]}";

	@Test
	public void aServiceStopNoticeEndsTheAppWhenItsNotificationsAreOff() {
		// With notifications off the stop notice is shown;
		// theNoticeServerIsNotAskedWhileNotificationsAreOn sends the same answer with
		// notifications left on and expects no dialog.
		shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		// Supplies the answer of the notice backend: one version entry whose message is the text
		// the dialog is expected to show.
		Backend.setNotices(STOP);
		RecruitWeatherActivity a = open();
		assertTrue(runUntil(() -> shown(a, "このサービスは終了しました") != null, 10));
		shown(a, "このサービスは終了しました").findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		// ShadowProcess records the kill of this process id instead of ending the test JVM.
		assertTrue(runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 5));
	}

	@Test
	public void theNoticeServerIsNotAskedWhileNotificationsAreOn() {
		Backend.setNotices(STOP);
		RecruitWeatherActivity a = open();
		// Runs the looper for 3 s with nothing to wait for, so a notice that would come has the
		// time to.
		runUntil(() -> false, 3);
		assertNull(shown(a, "このサービスは終了しました"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	// ---------------------------------------------------------------- update prompt

	static AppUpdateDialogFragment updatePrompt(RecruitWeatherActivity a) {
		// The prompt is looked up by the tag UpdateDialog in the support fragment manager; null
		// until the app adds it.
		return (AppUpdateDialogFragment) a.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
	}

	@Test
	public void aNewerVersionInRemoteConfigAsksForTheUpdate() {
		// CONFIG_STALE is set beforehand; with no fetched values Remote Config returns these
		// defaults, so 1.0.1 stands as the version it reports.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("CONFIG_STALE", true).apply();
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("android_app_version", "1.0.1"));
		RecruitWeatherActivity a = open();
		// Polls until the fragment exists and its dialog is showing; getDialog() stays null until
		// the fragment has built it.
		assertTrue(runUntil(() -> updatePrompt(a) != null && updatePrompt(a).getDialog() != null && updatePrompt(a).getDialog().isShowing(), 5));
		assertTrue(texts(updatePrompt(a).getDialog().getWindow().getDecorView(), new ArrayList<>()).contains(a.getString(R.string.popup_sds_update_title)));
	}

	@Test
	public void theSameVersionClearsTheStaleFlagWithoutAPrompt() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("CONFIG_STALE", true).apply();
		FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("android_app_version", "1.0.0"));
		RecruitWeatherActivity a = open();
		// The default true makes a missing key count as still stale, so only a written false
		// passes.
		assertTrue(runUntil(() -> !PreferenceManager.getDefaultSharedPreferences(a).getBoolean("CONFIG_STALE", true), 5));
		assertNull(updatePrompt(a));
	}
}
