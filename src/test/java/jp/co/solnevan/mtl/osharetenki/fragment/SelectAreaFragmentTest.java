/*
 * Tests the saved-area screen and holds helpers that the other screen tests share. openFromDrawer
 * stores the first n entries of AREAS, launches the main screen and taps a drawer item; showing
 * polls the fragment in the main container. Gestures are replayed as raw MotionEvents on the
 * DynamicListView. Each test calls leave, which presses back and idles, before it reads the store
 * through stored().
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** Manage saved areas: reorder by drag, swipe-delete with undo, at most 5 areas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SelectAreaFragmentTest {

	/**
	 * Five areas in order; openFromDrawer takes the first n, so any n above 5 throws.
	 */
	private static final String[][] AREAS = { { "003006003017", "新宿区" }, { "006003003001", "大阪市" }, { "011001001001", "那覇市" },
			{ "001001001001", "札幌市" }, { "003007003001", "横浜市" } };

	/** Starts the main screen with the first n areas stored and opens a drawer item, as the user does. */
	static RecruitWeatherActivity openFromDrawer(int item, int areas) {
		Application app = AppTestSupport.app();
		// Registers sizes for the data directory with the StatFs shadow, so any free-space query
		// sees room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// Sets the "tutorial" preference before launch.
		PreferenceUtils.putBoolean(app, "tutorial", true);
		List<AreaData> list = new ArrayList<>();
		// The third AreaData value is left null.
		for (int i = 0; i < areas; i++) list.add(new AreaData(AREAS[i][0], AREAS[i][1], null));
		Store.saveAreaList(app, list);
		RecruitWeatherActivity a = launch(RecruitWeatherActivity.class, new Intent(app, RecruitWeatherActivity.class).putExtra("normal_start", true));
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		// Without animation the drawer is fully open at once, so its items can be tapped.
		drawer.openDrawer(Gravity.LEFT, false);
		a.findViewById(item).performClick();
		// the drawer's closing slide has ended (Robolectric does not draw, so it would not move)
		drawer.closeDrawer(Gravity.LEFT, false);
		return a;
	}

	static boolean showing(android.app.Activity a, Class<?> screen) {
		// Polls up to 10 seconds for the fragment in R.id.main to be of the given class.
		return runUntil(() -> screen.isInstance(a.getFragmentManager().findFragmentById(R.id.main)), 10);
	}

	private RecruitWeatherActivity a;
	private DynamicListView list;

	private void open(int areas) {
		a = openFromDrawer(R.id.select_area, areas);
		assertTrue(showing(a, SelectAreaFragment.class));
		list = a.findViewById(R.id.dynamiclistview);
	}

	private List<String> stored() {
		List<String> names = new ArrayList<>();
		// Names in stored order, which the reorder and delete checks compare.
		for (AreaData d : Store.loadAreaList(a)) names.add(d.area_name);
		return names;
	}

	private void leave() {
		// Idling after back lets queued work run before the tests read the store.
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	/** A finger from (x0, y0) to (x1, y1) over the list. */
	private void stroke(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves spaced 20 ms apart, evenly between the end points; from x 10 to 90 they land
		// at 26, 42, 58, 74 and 90.
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		// Lets animations and delayed list work run before the next step.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private float middle(int row) {
		View r = list.getChildAt(row);
		// The vertical centre of a visible child; row counts from the first visible child, not
		// from the adapter.
		return r.getTop() + r.getHeight() / 2f;
	}

	private void swipe(int row) {
		// Left to right across 80 percent of the width, along the row's centre line.
		stroke(list.getWidth() * 0.1f, middle(row), list.getWidth() * 0.9f, middle(row));
	}

	@Test
	public void dragReordersTheSavedAreas() {
		open(3);
		View knob = list.getChildAt(0).findViewById(R.id.drag_knob);
		// The stroke starts on the first row's drag knob.
		float x = knob.getLeft() + knob.getWidth() / 2f;
		stroke(x, middle(0), x, middle(2));
		leave();
		// Dragging 新宿区 from first to third leaves the other two ahead of it.
		assertEquals(List.of("大阪市", "那覇市", "新宿区"), stored());
	}

	@Test
	public void swipeDeletesUnlessUndone() {
		open(3);
		swipe(1);
		// The swiped row shows an undo button.
		list.getChildAt(1).findViewById(R.id.undo_row_undobutton).performClick();
		// Waits 11 seconds so that any pending delete timeout would fire; the undone row must
		// still count.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(3, list.getAdapter().getCount());
		swipe(1);
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		leave();
		// The second swipe of row 1, with no undo, removes 大阪市.
		assertEquals(List.of("新宿区", "那覇市"), stored());
	}

	@Test
	public void theLastAreaCannotBeSwipedAway() {
		open(1);
		swipe(0);
		// Swiping the only area shows a toast instead of removing it.
		assertEquals(a.getString(R.string.label_select_area_warning_of_deleting_last_one_area), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		leave();
		assertEquals(List.of("新宿区"), stored());
	}

	@Test
	public void atMostFiveAreas() {
		open(4);
		a.findViewById(R.id.addAreaBtn).performClick();
		assertTrue(showing(a, SearchAreaFragment.class));
		// The search word 区 must list both rows tapped below.
		SearchAreaTest.search(a, "区");
		assertTrue(showing(a, SearchAreaDetailFragment.class));
		// With four stored, the first pick makes five, so the second pick must bring up the dialog
		// with id 10.
		SearchAreaTest.tapRow(a, "千代田区");
		SearchAreaTest.tapRow(a, "渋谷区");
		ShadowLooper.idleMainLooper();
		CustomDialogDto dto = Exclusive.mDialogFragment.getArguments().getParcelable("dialog_dto");
		assertEquals(10, (int) dto.dialog_id);
		Exclusive.mDialogFragment.getDialog().findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		ShadowLooper.idleMainLooper();
		// The check menu item must return the screen to the area list.
		shadowOf(a).clickMenuItem(R.id.menu_push_settings_check);
		assertTrue(showing(a, SelectAreaFragment.class));
		assertEquals(List.of("新宿区", "大阪市", "那覇市", "札幌市", "千代田区"), stored());
		// With five areas stored, the add button is gone.
		assertEquals(View.GONE, a.findViewById(R.id.addAreaBtn).getVisibility());
	}
}
