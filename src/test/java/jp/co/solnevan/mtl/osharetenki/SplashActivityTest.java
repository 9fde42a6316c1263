/*
 * Robolectric tests of app start and the splash screen's routing. Each test seeds the tutorial
 * flag, the stored area list or files, launches SplashActivity with a plain or deep-link intent,
 * then inspects the activity it starts. The next() helper polls the shadow application until a
 * start is recorded and then takes it off the queue, so each test reads one started intent.
 * First-area setup is started for a result on the activity itself, so that test polls the
 * activity's shadow rather than the application's.
 */
package jp.co.solnevan.mtl.osharetenki;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import calvizo.sds.R2ExceptionHandler;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.SearchAreaActivity;
import jp.co.solnevan.mtl.osharetenki.activity.TutorialActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** Application start, launch / splash, deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SplashActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
	}

	/**
	 * Marks the tutorial as done and stores the given areas, the state a returning user launches
	 * in; with no arguments the stored list is empty.
	 */
	private void setUpDone(AreaData... areas) {
		PreferenceUtils.putBoolean(app, "tutorial", true);
		Store.saveAreaList(app, new ArrayList<>(Arrays.asList(areas)));
	}

	private Intent next() {
		// Polls up to 10 until a start is recorded; peek leaves it queued so the get below can
		// take it, and if none came get returns null and the caller fails on getComponent.
		runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void applicationStartRunsThroughItsSetup() {
		// Checks what creating the application sets up: its own application class, the default
		// uncaught-exception handler and the tracker's stored context.
		assertTrue(app instanceof RecruitWeatherApplication);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof R2ExceptionHandler);
		assertSame(app, GoogleTrackerAccesser.mContext);
	}

	@Test
	public void freshInstallOpensTheTutorial() {
		// With no tutorial flag stored, the splash finishes itself at once and starts the
		// tutorial.
		assertTrue(launch(SplashActivity.class, new Intent(app, SplashActivity.class)).isFinishing());
		assertEquals(TutorialActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void storedAreaOpensTheMainScreen() {
		setUpDone(new AreaData("003006003017", "新宿区", "東京都"));
		launch(SplashActivity.class, new Intent(app, SplashActivity.class));
		Intent i = next();
		assertEquals(RecruitWeatherActivity.class.getName(), i.getComponent().getClassName());
		// The default of false means a launch without the normal_start extra fails this check.
		assertTrue(i.getBooleanExtra("normal_start", false));
	}

	@Test
	public void noAreaOpensFirstAreaSetup() {
		// Tutorial done but no area stored, so the splash has to ask for a first area.
		PreferenceUtils.putBoolean(app, "tutorial", true);
		SplashActivity a = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
		runUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SearchAreaActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(11, r.requestCode);
	}

	@Test
	public void widgetAreaIsKeptWhenNoAreaIsStored() {
		PreferenceUtils.putBoolean(app, "tutorial", true);
		// A widget-style launch, select_area plus an area, while the stored area list is still
		// empty.
		launch(SplashActivity.class, new Intent(app, SplashActivity.class)
				.putExtra("select_area", true).putExtra("area", new AreaData("003006003017", "新宿区", "東京都")));
		assertEquals(RecruitWeatherActivity.class.getName(), next().getComponent().getClassName());
		// The area from the intent is written into the empty stored list, so it becomes the single
		// stored area.
		List<AreaData> areas = Store.loadAreaList(app);
		assertEquals(1, areas.size());
		assertEquals("003006003017", areas.get(0).area_code);
	}

	@Test
	public void versionChangeDropsAreasAbroadAndResetsTheLanguage() throws Exception {
		// The London entry, with a null prefecture, is the one the version change is expected to
		// drop; the Kamakura entry stays.
		setUpDone(new AreaData("E1GB0001", "ロンドン", null), new AreaData("003007003004", "鎌倉市", "神奈川県"));
		// Writes a serialized version string into CurrentVersion.dat so the launch finds a stored
		// version to compare with; mode 0 is MODE_PRIVATE.
		try (ObjectOutputStream o = new ObjectOutputStream(app.openFileOutput("CurrentVersion.dat", 0))) {
			o.writeObject("5.0.0");
		}
		// An English language setting, which the launch is expected to put back to ja.
		PreferenceUtils.setLanguageParameterValue(app, "en");
		launch(SplashActivity.class, new Intent(app, SplashActivity.class));
		List<AreaData> areas = Store.loadAreaList(app);
		assertEquals(1, areas.size());
		assertEquals("003007003004", areas.get(0).area_code);
		assertEquals("ja", PreferenceUtils.getLanguageParameterValue(app));
	}

	@Test
	public void deepLinkOpensTheMainScreenOnItsArea() {
		setUpDone(new AreaData("003006003017", "新宿区", "東京都"));
		// The link names a different area from the stored one, and its coordinate parameter is 2.
		launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("osharetenki://open?areacode=003006003013&day=tomorrow&coordinate=2")));
		Intent i = next();
		assertEquals(RecruitWeatherActivity.class.getName(), i.getComponent().getClassName());
		AreaData area = (AreaData) i.getSerializableExtra("area");
		assertEquals("003006003013", area.area_code);
		// The name is not in the link: the splash is expected to look the code up and find 渋谷区.
		assertEquals("渋谷区", area.area_name);
		assertTrue(i.getBooleanExtra("select_area", false));
		assertEquals("tomorrow", i.getStringExtra("url_scheme_day"));
		// coordinate=2 in the link is expected to arrive as avatar 1; the default of -1 makes a
		// missing extra fail.
		assertEquals(1, i.getShortExtra("avatar", (short) -1));
	}

	@Test
	public void deepLinkWithAnInvalidAreacodeIsIgnored() {
		setUpDone(new AreaData("003006003017", "新宿区", "東京都"));
		// The areacode has ten digits, not the twelve of the valid codes used here, so the splash
		// is expected to start the main screen as a plain launch.
		launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("osharetenki://open?areacode=0030060030&day=tomorrow")));
		Intent i = next();
		assertEquals(RecruitWeatherActivity.class.getName(), i.getComponent().getClassName());
		assertNull(i.getSerializableExtra("area"));
		// The day from the rejected link is not passed on either.
		assertFalse(i.hasExtra("url_scheme_day"));
	}
}
