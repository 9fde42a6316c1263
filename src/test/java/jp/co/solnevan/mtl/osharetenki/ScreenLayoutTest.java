/*
 * Runs one test per listed screen: each row pairs a display name with a function that opens the
 * screen against the started application and returns its root view, and the ids that must be found
 * under that root. The test method gets the application from AppTestSupport.app, which also starts
 * the backend, then applies the row's function and asserts that every id is present. Widget screen
 * receivers are forgotten after each run, whether it passes or fails.
 */
package jp.co.solnevan.mtl.osharetenki;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetConfigureActivity2x1;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetConfigureActivity4x2;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetCoodinateActivity;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetTest;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.fragment.InfoBrowserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A screen's layout, inflated by the activity or fragment that uses it, has the views that screen's code looks
 * up. Only screens no other test opens are listed here.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ScreenLayoutTest {
	/**
	 * Takes the application as an argument, so the rows can be declared before any test
	 * application exists.
	 */
	private final Function<Application, View> open;
	private final int[] ids;

	/**
	 * The screen string is used only as the test's name, through the "{0}" pattern.
	 */
	public ScreenLayoutTest(String screen, Function<Application, View> open, int[] ids) {
		this.open = open;
		this.ids = ids;
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "WidgetCoodinateActivity", activity(WidgetCoodinateActivity.class, i -> i.putExtra("coodinate", 2)),
						new int[] { R.id.week_bak, R.id.feminine, R.id.feminine_check, R.id.natural, R.id.natural_check, R.id.office,
								R.id.office_check, R.id.mode, R.id.mode_check } },
				{ "WidgetConfigureActivity2x1", widget(RecruitWeatherWidget2x1.class, R.layout.widget2x1, WidgetConfigureActivity2x1.class), SETTINGS },
				{ "WidgetConfigureActivity4x2", widget(RecruitWeatherWidget4x2.class, R.layout.widget4x2, WidgetConfigureActivity4x2.class), SETTINGS },
				{ "InfoBrowserFragment in RecruitWeatherActivity", (Function<Application, View>) app -> {
					// Registers the data directory with 1 << 20 blocks in total, 1 << 19 free and
					// 1 << 19 available, before the activity is launched.
					ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
					// A one-area list is saved before launch, so the activity starts with that
					// area stored.
					List<AreaData> areas = new ArrayList<>(List.of(new AreaData("003006003017", "新宿区", null)));
					jp.co.solnevan.mtl.osharetenki.data.Store.saveAreaList(app, areas);
					RecruitWeatherActivity a = AppTestSupport.launch(RecruitWeatherActivity.class,
							new Intent(app, RecruitWeatherActivity.class).putExtra("normal_start", true));
					a.transitFragment(InfoBrowserFragment.newInstance(app.getString(R.string.header_title_licenses), "file",
							app.getString(R.string.licenses_url), false));
					// Waits up to 5 seconds for the transition to land in R.id.main before the
					// next line reads that fragment's view.
					AppTestSupport.runUntil(() -> a.getFragmentManager().findFragmentById(R.id.main) instanceof InfoBrowserFragment, 5);
					return a.getFragmentManager().findFragmentById(R.id.main).getView();
				}, new int[] { R.id.contents_parent, R.id.webview } } });
	}

	/**
	 * The ids that both widget configure screens look up.
	 */
	private static final int[] SETTINGS = { R.id.checkPoint, R.id.checkPointStr, R.id.coodinate, R.id.coodinateStr };

	/**
	 * Returns the decor view, so an id anywhere in the window is found, not only in the content
	 * layout.
	 */
	private static Function<Application, View> activity(Class<? extends Activity> cls, Function<Intent, Intent> extras) {
		return app -> AppTestSupport.launch(cls, extras.apply(new Intent(app, cls))).getWindow().getDecorView();
	}

	/**
	 * Creates a widget of the given provider and layout, then opens its configure activity with
	 * ACTION_APPWIDGET_CONFIGURE and the new widget's id, as a host does when the widget is
	 * placed.
	 */
	private static Function<Application, View> widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout,
			Class<? extends Activity> configure) {
		return app -> activity(configure, i -> i.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout)))
				.apply(app);
	}

	@Test
	public void hasTheViewsItsCodeLooksUp() throws ReflectiveOperationException {
		try {
			View root = open.apply(AppTestSupport.app());
			for (int id : ids) assertNotNull(root.getResources().getResourceEntryName(id), root.findViewById(id));
		} finally {
			// Runs even when an assertion fails, so the next row does not inherit this screen's
			// receivers.
			WidgetTest.forgetScreenReceivers();
		}
	}
}
