/*
 * Robolectric tests of the main weather screen, together with the shared harness that
 * MainPopupTest imports. reset() rebuilds the process-wide state between tests and installs an
 * OkHttp client whose interceptor logs each request in SENT. The interceptor runs every JSON
 * answer through the EDITS whose pattern matches its path and keeps the final JSON in ANSWERS.
 * start() stores areas and launches the activity, and open() also waits until the timeline has
 * loaded and the launch count has risen. The view helpers (texts, selectedDay, shows, drag,
 * currentPage) let the tests compare what is drawn with the exact answers the app received.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.app;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** The main weather screen, with areas stored the way area setup stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h3000dp")
public class MainScreenTest {
	/**
	 * Area codes passed to start(); tests find each area's weather answer by its code at the end
	 * of the request path.
	 */
	static final String SHINJUKU = "003006003017", SHIBUYA = "003006003013";

	/** Requests the app sent ("GET /path"), the JSON answers it got by path, and answers to edit by path pattern. */
	static final List<String> SENT = new CopyOnWriteArrayList<>();
	/**
	 * Concurrent collections, since the interceptor writes from OkHttp's threads while the test
	 * thread reads.
	 */
	static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
	/**
	 * Keys are regexes matched against the whole encoded path with String.matches; when several
	 * match, each edit gets the previous one's result, in the map's iteration order.
	 */
	static final Map<String, UnaryOperator<JsonObject>> EDITS = new ConcurrentHashMap<>();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** A device with room to spare and a finished tutorial; the app's HTTP client watched. */
	public static Application reset() throws Exception {
		Application app = app();
		// Registers the data directory with 1<<20 blocks, 1<<19 of them free and available;
		// tooLittleStorageShowsAnErrorAndCloses registers only 1024 to trip the storage check.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		PreferenceUtils.putBoolean(app, "tutorial", true);
		// The guides of the first launch were seen.
		PreferenceUtils.putBoolean(app, "first_guide", true);
		PreferenceUtils.putBoolean(app, "first_swipe_guide", true);
		// Exclusive keeps its popup and transition flags in static fields that outlive a test in
		// the same JVM, so they are cleared before each one.
		Exclusive.initExclusiveFlags();
		Exclusive.mDialogFragment = null;
		Exclusive.displayingAnyPopup = false;
		Exclusive.fragmentTransitioning = false;
		// The user lets the app set exact alarms (Android 12+), so no permission popup comes first.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// A new process: the app's databases and caches held in static fields start empty.
		for (String f : new String[] { "db.DbOpenHelper.helper", "db.DbOpenHelper.database", "ds.dao.DaoBase.mOpenHelper", "ds.dao.DaoBase.mDatabase" })
			set("jp.co.solnevan.mtl.osharetenki." + f, null);
		((Map<?, ?>) get("jp.co.solnevan.mtl.osharetenki.api.DtoCache.map")).clear();
		// Cleared here, so tests must register EDITS after reset() and before opening the screen.
		SENT.clear();
		ANSWERS.clear();
		EDITS.clear();
		// newClient is private; calling it gives the app's own client, and newBuilder keeps its
		// settings while adding the interceptor.
		Method m = OkClient.class.getDeclaredMethod("newClient");
		m.setAccessible(true);
		OkHttpClient client = ((OkHttpClient) m.invoke(null)).newBuilder().addInterceptor(chain -> {
			Request r = chain.request();
			// encodedPath leaves out scheme, host and query, so SENT entries, ANSWERS keys and
			// EDITS patterns all see only the path.
			String path = r.url().encodedPath();
			SENT.add(r.method() + " " + path);
			Response res = chain.proceed(r);
			ResponseBody b = res.body();
			// Failed, bodiless or non-JSON responses pass through unrecorded; only a media subtype
			// of exactly json is read, since string() consumes the body.
			if (!res.isSuccessful() || b == null || b.contentType() == null || !"json".equals(b.contentType().subtype())) return res;
			String json = b.string();
			// Each matching edit reparses the current string, so edits chain, e.g. a weather
			// pattern and a more specific one both apply.
			for (Map.Entry<String, UnaryOperator<JsonObject>> e : EDITS.entrySet())
				if (path.matches(e.getKey())) json = e.getValue().apply(JsonParser.parseString(json).getAsJsonObject()).toString();
			// A later request to the same path overwrites the stored answer, so ANSWERS holds the
			// latest one.
			ANSWERS.put(path, json);
			// A fresh body built from the possibly edited JSON replaces the one string() consumed,
			// so the app reads the edited answer.
			return res.newBuilder().body(ResponseBody.create(b.contentType(), json)).build();
		}).build();
		Field f = OkClient.class.getDeclaredField("client");
		f.setAccessible(true);
		// Writing the static client field makes every request of the app go through the wrapped
		// client.
		f.set(null, client);
		return app;
	}

	static Field field(String classAndName) throws ReflectiveOperationException {
		// Splits at the last dot: "jp.co.solnevan.mtl.osharetenki.api.DtoCache.map" gives the
		// class jp.co.solnevan.mtl.osharetenki.api.DtoCache and the field map; get and set pass
		// null, so only static fields work.
		int dot = classAndName.lastIndexOf('.');
		Field f = Class.forName(classAndName.substring(0, dot)).getDeclaredField(classAndName.substring(dot + 1));
		f.setAccessible(true);
		return f;
	}

	static Object get(String classAndName) throws ReflectiveOperationException {
		return field(classAndName).get(null);
	}

	static void set(String classAndName, Object value) throws ReflectiveOperationException {
		field(classAndName).set(null, value);
	}

	/** Stores the areas (code, name pairs) as area setup does and starts the main screen as the splash does. */
	static RecruitWeatherActivity start(String... areas) {
		Application app = app();
		List<AreaData> list = new ArrayList<>();
		// Arguments are flat code, name pairs taken two at a time, each stored with the same third
		// value; an odd count throws on the missing last name.
		for (int i = 0; i < areas.length; i += 2) list.add(new AreaData(areas[i], areas[i + 1], "東京都"));
		Store.saveAreaList(app, list);
		// The normal_start extra is what the splash passes; start() does not wait for anything,
		// which the error tests rely on.
		return launch(RecruitWeatherActivity.class, new Intent(app, RecruitWeatherActivity.class).putExtra("normal_start", true));
	}

	/** The main screen, after the weather and the timeline have loaded. */
	public static RecruitWeatherActivity open(String... areas) {
		// Read before starting so open() can tell this launch has been counted.
		int launches = Store.getLaunchCount(app());
		RecruitWeatherActivity a = start(areas.length == 0 ? new String[] { SHINJUKU, "新宿区" } : areas);
		// Ready means the current page's timeline adapter has more than two rows and the launch
		// count has grown, within 30 s.
		assertTrue("timeline shown", runUntil(() -> timeline(a).getAdapter() != null && timeline(a).getAdapter().getCount() > 2
				&& Store.getLaunchCount(a) > launches, 30));
		// One more second lets work posted by the load finish before tests inspect the screen.
		runUntil(() -> false, 1);
		return a;
	}

	public static ListView timeline(Activity a) {
		// Until the pager has a page this returns an empty ListView, so the polling in open() sees
		// a null adapter instead of throwing.
		View page = ((ViewGroup) a.findViewById(R.id.mainpager)).getChildCount() == 0 ? null : a.findViewById(R.id.mainpager);
		return page == null ? new ListView(a) : (ListView) page.findViewById(R.id.time_line);
	}

	/** The weather answer the app got for an area. */
	static JsonObject weather(String code) {
		// Matches by path suffix, so the prefix of the weather URL does not matter; the first
		// match wins, and a missing answer fails with the area code in the message.
		String json = ANSWERS.entrySet().stream().filter(e -> e.getKey().endsWith("/weather/" + code + ".json")).map(Map.Entry::getValue)
				.findFirst().orElse(null);
		assertNotNull("weather of " + code + " loaded", json);
		return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("weather").getAsJsonObject("item");
	}

	/** The day tab shown as selected: 0 today, 1 tonight, 2 tomorrow. */
	static int selectedDay(View page) {
		// Checks each tab's image against its pressed drawable and returns the first match's
		// index, or -1 when none looks pressed, which makes the tests' array lookups throw.
		int[] ids = { R.id.today, R.id.tonight, R.id.tomorrow }, on = { R.drawable.btn_today_pressed, R.drawable.btn_tonight_pressed, R.drawable.btn_tomorrow_pressed };
		for (int i = 0; i < 3; i++) if (shows(page.findViewById(ids[i]), on[i])) return i;
		return -1;
	}

	static boolean shows(View v, int drawable) {
		Drawable d = ((ImageView) v).getDrawable();
		// Drawable instances differ per load, but drawables from the same resource share a
		// ConstantState, so that is what gets compared.
		return d != null && d.getConstantState() != null && d.getConstantState().equals(v.getContext().getDrawable(drawable).getConstantState());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static List<String> texts(View v, List<String> into) {
		// Depth-first, adding only shown TextViews, so hidden labels never satisfy a contains
		// check.
		if (v instanceof TextView && v.isShown()) into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	/** The dialog fragment shown under a tag, or null. */
	static DialogFragment dialog(Activity a, String tag) {
		// Looks in the platform fragment manager; the cast fails if the tag names a fragment of
		// another kind.
		return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
	}

	// ---------------------------------------------------------------- weather, outfit and timeline

	@Test
	public void showsTheAreasWeatherOutfitAndTimeline() throws Exception {
		RecruitWeatherActivity a = open();
		View page = a.findViewById(R.id.mainpager);
		assertEquals("新宿区", ((Toolbar) a.findViewById(R.id.tool_bar)).getTitle().toString());
		// The tab shown as selected picks which part of the answer (day, night, tomorrow) the
		// board must match; -1 here throws.
		JsonObject part = weather(SHINJUKU).getAsJsonObject(new String[] { "day", "night", "tomorrow" }[selectedDay(page)]);
		// The board shows the weather comment and the clothes comment joined by a newline.
		assertEquals(part.get("comment").getAsString() + "\n" + part.get("clothes_comment").getAsString(), text(page, R.id.comment));

		// The avatar shows the outfit image the store serves for the wear of the day.
		ImageView avatar = page.findViewById(R.id.avatar_image_view_01);
		// Waits until the image has loaded as a bitmap and the avatar is shown.
		assertTrue(runUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.isShown(), 10));
		// Glide keeps its request on the view under this tag; its private model field, read by
		// reflection, gives the URL actually loaded.
		Object request = avatar.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
		Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		String url = ((GlideUrl) model.get(request)).toStringUrl();
		assertTrue(url, url.contains("/images/v4/coordinates/c_"));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap(), served;
		// Fetches the same URL and compares center pixels, so the check holds even if the shown
		// bitmap was resized.
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// The timeline that updateAll brought: the outfit items of the timeline file the app was sent.
		String file = ANSWERS.keySet().stream().filter(p -> p.contains("/android_timeline_")).findFirst().orElse(null);
		assertNotNull(SENT.toString(), file);
		List<String> items = new ArrayList<>();
		for (var s : JsonParser.parseString(ANSWERS.get(file)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("contents"))
			if (s.getAsJsonObject().get("type").getAsString().equals("fashion"))
				for (var f : s.getAsJsonObject().getAsJsonArray("fashion"))
					for (var i : f.getAsJsonObject().getAsJsonArray("fashion_items")) items.add(i.getAsJsonObject().get("name").getAsString());
		// The non-empty check keeps an answer with no fashion items from passing trivially.
		assertTrue(texts(timeline(a), new ArrayList<>()).containsAll(items) && !items.isEmpty());
	}

	@Test
	public void tooLittleStorageShowsAnErrorAndCloses() {
		// 1024 available blocks instead of reset()'s 1<<19, so the screen starts with too little
		// storage.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1024, 1024);
		RecruitWeatherActivity a = start(SHINJUKU, "新宿区");
		confirmErrorAndClose(a, R.string.popup_error_insufficient_storage_text);
	}

	/** The error dialog shows this message, and its OK closes the screen. */
	private static void confirmErrorAndClose(RecruitWeatherActivity a, int message) {
		// If no dialog appears within 5 s, the lookup below returns null and the test fails on it.
		runUntil(() -> dialog(a, "CustomDialogFragment") != null, 5);
		DialogFragment d = dialog(a, "CustomDialogFragment");
		assertEquals(a.getString(message), text(d.getDialog().getWindow().getDecorView(), R.id.custom_dialog_fragment_message));
		d.getDialog().findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		// Waits up to 5 s for the OK to finish the activity; the assertion reports a screen that
		// stays open.
		runUntil(a::isFinishing, 5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void noStoredAreaShowsADialogAndCloses() {
		// No arguments store an empty area list, which the screen rejects with the initial-setup
		// error.
		RecruitWeatherActivity a = start();
		confirmErrorAndClose(a, R.string.popup_error_could_not_complete_initial_text);
	}

	// ---------------------------------------------------------------- gestures, tabs and dialogs

	/** A finger moving over a view, in the view's coordinates. */
	static void drag(View v, float x0, float y0, float x1, float y1, int steps) {
		// Events run from the current uptime, 10 ms apart; with steps 0 only DOWN and UP are sent,
		// which is how tap() clicks.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Move i lies i/steps of the way: with steps 10 from y 50 to 1500, each move goes 145 px
		// further down.
		for (int i = 1; i <= steps; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static void tap(View v) {
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f, 0);
	}

	/** The pager page on screen. */
	static View currentPage(Activity a) {
		ViewPager pager = a.findViewById(R.id.mainpager);
		// The child whose left edge equals the pager's scroll offset is the page fully on screen;
		// in the middle of a slide none matches and the result is null.
		for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		return null;
	}

	static long count(String path) {
		// Counts requests whose path ends with the given text, method aside.
		return SENT.stream().filter(r -> r.endsWith(path)).count();
	}

	@Test
	public void pullingDownReloadsTheWeatherAndASecondPullWithin5sDoesNot() {
		RecruitWeatherActivity a = open();
		// Load time and launch count are taken before the pulls, and SENT is cleared, so only the
		// refresh's requests are counted.
		long loaded = Store.loadWeatherDataLoadTime(a);
		int launches = Store.getLaunchCount(a);
		SENT.clear();
		View refresh = a.findViewById(R.id.mainpager).findViewById(R.id.refresh);
		// Two pulls in a row, the second well within 5 s of the first; only one weather request
		// for the area may follow.
		drag(refresh, 100, 50, 100, 1500, 10);
		drag(refresh, 100, 50, 100, 1500, 10);
		assertTrue(runUntil(() -> Store.loadWeatherDataLoadTime(a) > loaded, 15));
		runUntil(() -> false, 2);
		assertEquals(SENT.toString(), 1, count("/weather/" + SHINJUKU + ".json"));
		// A refresh must reload without counting as a launch.
		assertEquals("a refresh is no launch", launches, Store.getLaunchCount(a));
	}

	@Test
	public void theToolbarSpinnerSwitchesTheArea() {
		RecruitWeatherActivity a = open(SHINJUKU, "新宿区", SHIBUYA, "渋谷区");
		Spinner spinner = a.findViewById(R.id.tool_bar_spinner);
		assertTrue(spinner.isShown());
		assertEquals("渋谷区", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		ViewPager pager = a.findViewById(R.id.mainpager);
		// The page slides in as the device draws frames.
		assertTrue(runUntil(() -> {
			pager.computeScroll();
			return pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth();
		}, 10));
		View page = currentPage(a);
		// Waits for the new page's board text before comparing it with the Shibuya answer.
		assertTrue(runUntil(() -> text(page, R.id.comment).length() > 0, 10));
		JsonObject part = weather(SHIBUYA).getAsJsonObject(new String[] { "day", "night", "tomorrow" }[selectedDay(page)]);
		assertEquals(part.get("comment").getAsString() + "\n" + part.get("clothes_comment").getAsString(), text(page, R.id.comment));
	}

	/** The outfit item names a timeline shows. */
	static List<String> shownItems(Activity a, List<String> names) {
		List<String> shown = texts(timeline(a), new ArrayList<>());
		// Keeps, in display order, only the shown texts that are among the names, so unrelated
		// labels drop out.
		shown.retainAll(names);
		return shown;
	}

	/** The item names of the timeline file for a wear and umbrella the app was sent. */
	static List<String> timelineItems(int cloth, int umbrella) {
		// The file name may carry one extra suffix of an underscore and one word character before
		// .json.
		String file = ANSWERS.keySet().stream().filter(p -> p.matches(".*/android_timeline_" + cloth + "_" + umbrella + "(_\\w)?\\.json")).findFirst().orElse(null);
		assertNotNull(cloth + "_" + umbrella + " in " + SENT, file);
		List<String> items = new ArrayList<>();
		for (var s : JsonParser.parseString(ANSWERS.get(file)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("contents"))
			if (s.getAsJsonObject().get("type").getAsString().equals("fashion"))
				for (var f : s.getAsJsonObject().getAsJsonArray("fashion"))
					for (var i : f.getAsJsonObject().getAsJsonArray("fashion_items")) items.add(i.getAsJsonObject().get("name").getAsString());
		return items;
	}

	@Test
	public void tomorrowAndWeeklyTabsChangeTheBoardAndTheTimeline() {
		RecruitWeatherActivity a = open();
		View page = currentPage(a);
		JsonObject tomorrow = weather(SHINJUKU).getAsJsonObject("tomorrow");
		tap(page.findViewById(R.id.tomorrow));
		// Waits until the timeline file named after tomorrow's cloth and umbrella values has been
		// received.
		assertTrue(runUntil(() -> ANSWERS.keySet().stream().anyMatch(p -> p.contains("_timeline_" + tomorrow.get("cloth") + "_" + tomorrow.get("umbrella"))), 10));
		List<String> items = timelineItems(tomorrow.get("cloth").getAsInt(), tomorrow.get("umbrella").getAsInt());
		assertTrue(runUntil(() -> shownItems(a, items).size() == items.size(), 10));
		assertEquals(2, selectedDay(page));
		assertEquals(tomorrow.get("comment").getAsString() + "\n" + tomorrow.get("clothes_comment").getAsString(), text(page, R.id.comment));

		assertTrue(page.findViewById(R.id.telop_area_hour).isShown());
		// Climbs from the first hour's temperature to the nearest ancestor that holds a weather
		// icon.
		View hour = page.findViewById(R.id.detail_tmp_val1); // the first hour's column shows its weather icon
		while (hour.findViewById(R.id.telop) == null) hour = (View) hour.getParent();
		assertNotNull(((BitmapDrawable) ((ImageView) hour.findViewById(R.id.telop)).getDrawable()).getBitmap());
		tap(page.findViewById(R.id.weekly));
		runUntil(() -> false, 1);
		// The weekly tab swaps the hourly area for the weekly one, which is hidden with GONE.
		assertTrue(page.findViewById(R.id.telop_area_week).isShown());
		assertEquals(View.GONE, page.findViewById(R.id.telop_area_hour).getVisibility());
	}

	@Test
	public void theWarningIconListsTheWarnings() {
		EDITS.put(".*/weather/.*", w -> {
			JsonObject item = w.getAsJsonObject("data").getAsJsonObject("weather").getAsJsonObject("item");
			// The same three codes are put on day and night; the dialog must list the three labels
			// checked below.
			for (String part : new String[] { "day", "night" }) item.getAsJsonObject(part).add("warn", JsonParser.parseString("[\"33\",\"04\",\"14\"]"));
			return w;
		});
		RecruitWeatherActivity a = open();
		View page = currentPage(a);
		assertTrue(page.findViewById(R.id.emergency_warning_button).isShown());
		page.findViewById(R.id.warning_clickable_area).performClick();
		runUntil(() -> dialog(a, "MainAlertWarningDialogFragment") != null, 5);
		List<String> shown = texts(dialog(a, "MainAlertWarningDialogFragment").getDialog().getWindow().getDecorView(), new ArrayList<>());
		for (int label : new int[] { R.string.label_main_warning_alarm_heavy_rain, R.string.label_main_warning_alarm_flood, R.string.label_main_warning_alarm_thunderstorm })
			assertTrue(shown.toString(), shown.contains(a.getString(label)));
	}

	@Test
	public void tappingTheAvatarZoomsAndASwipeChangesTheStyleWithNoAdShown() {
		RecruitWeatherActivity a = open();
		View page = currentPage(a);
		// Log entries are counted before the zoom, so only entries written afterwards show the
		// no-ad path.
		int adFailures = ShadowLog.getLogsForTag("AdMobManager").size();
		tap(page.findViewById(R.id.main_avatar_avatar_horizontal_page_scroll_view));
		assertTrue(runUntil(() -> dialog(a, "MAIN_ZOOM_DIALOG") != null && dialog(a, "MAIN_ZOOM_DIALOG").getDialog() != null, 5));
		View zoom = dialog(a, "MAIN_ZOOM_DIALOG").getDialog().getWindow().getDecorView();
		View pager = zoom.findViewById(R.id.avatar_zoom);
		// A leftward swipe from 80 % to 10 % of the width moves to the next style, which is stored
		// as chara_index 1.
		drag(pager, pager.getWidth() * 0.8f, 100, pager.getWidth() * 0.1f, 100, 3);
		assertTrue(runUntil(() -> PreferenceUtils.getInt(a, "chara_index", 0) == 1, 5));
		// The main page's second style indicator must follow the choice made in the zoom dialog.
		assertTrue(shows(page.findViewById(R.id.page2), R.drawable.fashion_select_on));
		// The ad network does not fill: the app's listener takes its no-ad path and the ad space stays empty.
		assertTrue(runUntil(() -> ShadowLog.getLogsForTag("AdMobManager").size() > adFailures, 5));
		// With no ad loaded, the ad container stays without children.
		assertEquals(0, ((ViewGroup) zoom.findViewById(R.id.popup_ad_root)).getChildCount());
	}
}
