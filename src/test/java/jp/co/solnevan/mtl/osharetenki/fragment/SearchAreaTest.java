/*
 * Drives SearchAreaActivity as it starts when no area is stored, through each way of picking an
 * area. Each test ends with assertChosen, which waits for the main screen to be started for a
 * result and checks that the area list holds exactly the picked code and name. tapRow and search
 * are static so that SelectAreaFragmentTest can reuse them on its own activity. Result rows are
 * matched by the DTO tag on their cover views and list_area rows by their visible label, so the
 * tests tap what the user sees rather than fixed positions.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.SearchAreaActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaCommDataItemDto;

/** First area setup and area search: by word, Japan → prefecture → city, world regions, GPS. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SearchAreaTest {

	private Application app;
	private SearchAreaActivity a;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		// as SplashActivity opens it when no area is stored
		a = launch(SearchAreaActivity.class, new Intent(app, SearchAreaActivity.class).putExtra("requestCode", 11).putExtra("normal_start", true));
		// The first screen must be the search fragment, checked within 10 seconds.
		assertTrue(showing(SearchAreaFragment.class));
	}

	private boolean showing(Class<?> screen) {
		return SelectAreaFragmentTest.showing(a, screen);
	}

	/** Taps the row of the result list that shows the name (a city, or a country to open). */
	static void tapRow(Activity a, String name) {
		// sadScroll is the result list that word, region and location searches all fill.
		ListView list = a.findViewById(R.id.sadScroll);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view, so the tap relies on getView setting
			// the tag and the click handling on the view it returns.
			View row = adapter.getView(i, null, list);
			// A row may hold either of the two cover ids; a null lookup means that cover is absent
			// from the row.
			for (int id : new int[] { R.id.search_area_pref_row_cover_view, R.id.search_area_row_parent_cover_view }) {
				View cover = row.findViewById(id);
				if (cover != null && cover.getTag() instanceof ApiResponseSearchAreaCommDataItemDto
						&& name.equals(((ApiResponseSearchAreaCommDataItemDto) cover.getTag()).name)) {
					cover.performClick();
					return;
				}
			}
		}
		// Reached only when no row carries a DTO with exactly this name.
		fail(name + " is not in the list");
	}

	/** The row of the area list (Japan, the world regions) with this label. */
	private void tapArea(int label) {
		// find returns the group that holds the label, so the tap goes to the row, not to the
		// text.
		find(a.findViewById(R.id.list_area), a.getString(label)).performClick();
	}

	/**
	 * Depth-first: each child is checked as a label before its subtree is searched, and the first
	 * match in child order wins; returns null when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) return g;
				View f = find(c, text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The pick is stored as the only area and the main screen comes next. */
	private void assertChosen(String code, String name) {
		// The wait's result is not asserted; if no activity starts, next is null and the test
		// fails when it is read.
		runUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 10);
		List<AreaData> areas = Store.loadAreaList(app);
		// A first setup must leave exactly one stored area.
		assertEquals(1, areas.size());
		assertEquals(code, areas.get(0).area_code);
		assertEquals(name, areas.get(0).area_name);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecruitWeatherActivity.class.getName(), next.intent.getComponent().getClassName());
	}

	/** Types the word into the toolbar search and sends it. */
	static void search(Activity a, String word) {
		// Opens the search field in the toolbar, and the query view is looked up only after this.
		shadowOf(a).clickMenuItem(R.id.menu_search_area);
		EditText query = a.findViewById(R.id.search_actionbar_query_text);
		query.setText(word);
		// IME_ACTION_SEARCH stands in for the keyboard's search key.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void wordSearchListsMatchesAndTheChoiceIsSaved() {
		search(a, "渋谷");
		assertTrue(showing(SearchAreaDetailFragment.class));
		// The word must be stored first in the search history.
		assertEquals("渋谷", Store.loadHistoryList(app).get(0));
		tapRow(a, "渋谷区");
		assertChosen("003006003013", "渋谷区");
	}

	@Test
	public void wordWithoutMatchesSaysSo() {
		search(a, "存在しない町");
		assertTrue(runUntil(() -> Exclusive.mDialogFragment != null, 10));
		CustomDialogDto dto = Exclusive.mDialogFragment.getArguments().getParcelable("dialog_dto");
		// 190 is the dialog id the test expects when no area matches.
		assertEquals(190, (int) dto.dialog_id);
	}

	@Test
	public void japanThenPrefectureThenCity() {
		tapArea(R.string.label_top_area_j_japan);
		assertTrue(showing(SearchAreaJapanFragment.class));
		((View) a.findViewById(R.id.pc_003006).getParent()).performClick();
		assertTrue(showing(SearchAreaDetailFragment.class));
		tapRow(a, "八王子市");
		assertChosen("003006003101", "八王子市");
	}

	@Test
	public void worldRegionThenCountryThenCity() {
		tapArea(R.string.la_wa_A);
		assertTrue(showing(SearchAreaDetailFragment.class));
		// The first tap opens the country's city list, and the second picks the city.
		tapRow(a, "韓国");
		tapRow(a, "ソウル");
		assertChosen("A1KR0001", "ソウル");
	}

	@Test
	public void currentLocationListsTheNearestAreas() {
		// Sets up the device state a location lookup needs: both permissions granted, and location
		// and GPS enabled.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.3192);
		fix.setLongitude(139.5467);
		// The fix is stamped with the current time so it is current, and it is delivered before
		// the button is tapped.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		a.findViewById(R.id.gpsBtn).performClick();
		assertTrue(showing(SearchAreaDetailFragment.class));
		tapRow(a, "鎌倉市");
		assertChosen("003007003004", "鎌倉市");
	}
}
