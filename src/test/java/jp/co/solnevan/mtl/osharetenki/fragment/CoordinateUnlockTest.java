/*
 * Runs the main screen under Robolectric against a backend whose JSON answers are rewritten in
 * flight, then checks the collection, the present list, three ways of unlocking a locked
 * coordinate, an expired campaign and the drawer banners. setUp resets the app's database, caches
 * and exclusive flags. It wraps the app's OkHttp client with an interceptor that applies the edits
 * map to matching responses. lock() and the tests add edits before the activity is built, because
 * the catalogue is fetched on start. drawer() builds and waits for the activity, and open(),
 * fromPresent() and child() navigate from there; tearDown restores the unwrapped client.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.main.MainScreenTest;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dao.CollectionDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.WebCheckDao;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Drawer banners and recommended rows, adding or unlocking a coordinate, the collection, the present. The store serves three locked collections and
 * the presents that unlock them (B3 by installing an app, B2 by sharing, B4 by visiting a page); an ended campaign is added by editing its answers
 * on the way to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h3000dp")
public class CoordinateUnlockTest {
	/**
	 * Package name of the partner app: it appears in the store URL and is the package whose
	 * install is faked.
	 */
	static final String PARTNER = "com.example.coordediary";
	private Application app;
	/**
	 * Reflective handle to OkClient's private static client; base keeps the app's own client so
	 * tearDown can put it back.
	 */
	private Field clientField;
	private OkHttpClient base;
	private RecruitWeatherActivity a;
	private ActivityController<RecruitWeatherActivity> main;
	/** Edits of the store's JSON answers, by the end of their path. */
	private final Map<String, Consumer<JsonObject>> edits = new ConcurrentHashMap<>();

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.app();
		// As a fresh install: the app's database, caches and flags start empty.
		DbOpenHelper.database = null;
		DbOpenHelper.helper = null;
		DtoCache.removeRecommendationDto(app);
		DtoCache.removeExtraRecommendDto(app);
		Exclusive.initExclusiveFlags();
		Exclusive.mDialogFragment = null;
		Exclusive.displayingAnyPopup = false;
		// Registers the data directory with 1<<20 blocks, 1<<19 of them free and available, so
		// code that checks storage space sees room.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		PreferenceUtils.putBoolean(app, "tutorial", true);
		Store.saveAreaList(app, new ArrayList<>(List.of(new AreaData("003006003017", "新宿区", "東京都"))));
		// getOkClient is private, so it is invoked by reflection to obtain the client the app
		// would build itself.
		Method get = OkClient.class.getDeclaredMethod("getOkClient", android.content.Context.class);
		get.setAccessible(true);
		base = (OkHttpClient) get.invoke(null, app);
		clientField = OkClient.class.getDeclaredField("client");
		clientField.setAccessible(true);
		// For each response, the first edit whose key ends the request path is applied. No edit or
		// an unsuccessful response passes through untouched; otherwise the "data" object is
		// changed in place and the body is rebuilt with the same content type, since the original
		// body can be read only once.
		clientField.set(null, base.newBuilder().addInterceptor(chain -> {
			Response r = chain.proceed(chain.request());
			String path = chain.request().url().encodedPath();
			// ConcurrentHashMap has no fixed order, so if two keys were both suffixes of one path,
			// either could win; the keys used here end different paths.
			Consumer<JsonObject> edit = edits.entrySet().stream().filter(e -> path.endsWith(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(null);
			if (edit == null || !r.isSuccessful()) return r;
			JsonObject j = JsonParser.parseString(r.body().string()).getAsJsonObject();
			edit.accept(j.getAsJsonObject("data"));
			return r.newBuilder().body(ResponseBody.create(r.body().contentType(), j.toString())).build();
		}).build());
		// A1's campaign, a present like the first, is over.
		lock("A", 1, 3, "2021-01-01 00:00:00");
		// Appends a copy of the first extra recommendation, re-labelled as category A, wear 1, id
		// 904, so an ended campaign is present in the answer that the screens must leave out.
		edits.put("/android_extra_recommendations.json", d -> {
			JsonObject ended = d.getAsJsonArray("recommendations").get(0).getAsJsonObject().deepCopy();
			ended.addProperty("recommendation_id", 904);
			ended.addProperty("app_name", "終わったキャンペーン");
			ended.addProperty("package_name", "com.example.ended");
			ended.addProperty("category_type", "A");
			ended.addProperty("wear_id", 1);
			d.getAsJsonArray("recommendations").add(ended);
		});
	}

	@After
	public void tearDown() throws Exception {
		// Puts the plain client back so this test's interceptor and edits do not reach later
		// tests.
		clientField.set(null, base);
	}

	/**
	 * Lock settings keyed by category and wear, e.g. "B3" maps to {lockType, end}.
	 */
	private final Map<String, Object[]> locks = new ConcurrentHashMap<>();

	/**
	 * Each call records a lock and registers the same coordinates.json edit again. The edit reads
	 * the whole map when a response arrives, so a lock added in a test before the screen opens
	 * still applies. For example, lock("A", 1, 3, "2021-01-01 00:00:00") makes collection A1
	 * arrive with lock_type_android 3, unlocked false and a term end of that date.
	 */
	private void lock(String type, int wear, int lockType, String end) {
		locks.put(type + wear, new Object[] { lockType, end });
		edits.put("/coordinates.json", d -> {
			for (JsonElement c : d.getAsJsonArray("collections")) {
				JsonObject o = c.getAsJsonObject();
				Object[] l = locks.get(o.get("category_type").getAsString() + o.get("wear_id").getAsInt());
				if (l == null) continue;
				// The casts match the Object[] layout that lock() stores: the lock type first, the
				// end time second.
				o.addProperty("lock_type_android", (Integer) l[0]);
				o.addProperty("unlocked", false);
				o.getAsJsonObject("term").addProperty("end", (String) l[1]);
			}
		});
	}

	/** The main screen once the catalogue and the recommendations are in, then a drawer item as the user opens it. */
	private <T extends Fragment> T open(int item, Class<T> screen) {
		DrawerLayout drawer = drawer();
		a.findViewById(item).performClick();
		// Closed without animation so the chosen screen is in front at once.
		drawer.closeDrawer(Gravity.LEFT, false);
		return showing(screen);
	}

	/** The main screen once the catalogue and the recommendations are in, with the drawer open. */
	private DrawerLayout drawer() {
		// Builds the activity with the "normal_start" extra through the full lifecycle up to
		// visible and top-resumed; main is kept so tests can pause and resume it later.
		main = Robolectric.buildActivity(RecruitWeatherActivity.class, new Intent(app, RecruitWeatherActivity.class).putExtra("normal_start", true))
				.create().start().postCreate(null).resume().visible().topActivityResumed(true);
		a = main.get();
		// Waits up to 30 for all 18 collections in the DAO, both recommendation caches, and more
		// than two timeline items.
		assertTrue("catalogue loaded", AppTestSupport.runUntil(() -> new CollectionDao(app).extract().size() == 18
				&& DtoCache.getRecommendationsDto(app) != null && DtoCache.getExtraRecommendDto(app) != null
				// The timeline has its first items: the open drawer holds the list's change notices (ActionBarDrawerToggleEx).
				&& MainScreenTest.timeline(a).getAdapter() != null && MainScreenTest.timeline(a).getAdapter().getCount() > 2, 30));
		// A condition that is never true makes runUntil use its whole limit, letting pending work
		// settle before the drawer opens.
		AppTestSupport.runUntil(() -> false, 1);
		DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.LEFT, false);
		return drawer;
	}

	/** A type-B coordinate of the given wear as the user opens it from the present list: its unlock screen. */
	private AddCoordinateFragment fromPresent(int wear) {
		open(R.id.present, PresentFragment.class);
		// Taps the present row tagged with the category-B coordinate of that wear, which opens its
		// unlock screen.
		child(a.findViewById(R.id.present_listview), R.id.present_row_root_lyout, is("B", wear)).performClick();
		return showing(AddCoordinateFragment.class);
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T showing(Class<T> screen) {
		// Polls until the fragment in R.id.main is of the wanted class; the class name is the
		// failure message.
		assertTrue(screen.getSimpleName(), AppTestSupport.runUntil(() -> screen.isInstance(a.getFragmentManager().findFragmentById(R.id.main)), 10));
		return (T) a.getFragmentManager().findFragmentById(R.id.main);
	}

	/** The list or grid child whose tagged view (by id) carries the coordinate, once shown. */
	private View child(ViewGroup list, int id, Predicate<ApiResponseRecommendationsDataRecommendationsDto> which) {
		// One-element array so the lambda can set it. If several children match, the last one in
		// the scan wins; the loop retries until a match is laid out or time runs out, and
		// assertNotNull reports the miss.
		View[] found = new View[1];
		AppTestSupport.runUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && v.getTag() instanceof ApiResponseRecommendationsDataRecommendationsDto
						&& which.test((ApiResponseRecommendationsDataRecommendationsDto) v.getTag())) found[0] = v;
			}
			return found[0] != null;
		}, 10);
		assertNotNull(found[0]);
		return found[0];
	}

	private static Predicate<ApiResponseRecommendationsDataRecommendationsDto> is(String type, int wear) {
		return d -> type.equals(d.category_type) && d.wear_id == wear;
	}

	private List<String> texts(ViewGroup list, int id) {
		List<String> out = new ArrayList<>();
		// Reads only children currently laid out, and each must contain a TextView with that id.
		for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return out;
	}

	private <T extends DialogFragment> T dialog(Class<T> cls) {
		// Returns the first fragment of the class that the manager holds, or null while none is
		// shown yet.
		for (Fragment f : a.getFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
		return null;
	}

	@Test
	public void collectionShowsTheCurrentCatalogueAndOpensDetailOrUnlock() {
		open(R.id.collection, CollectionListFragment.class);
		RecyclerView grid = a.findViewById(R.id.collectionScroll);
		// The 18 outfits of the catalogue but the one whose campaign is over.
		assertTrue(AppTestSupport.runUntil(() -> grid.getChildCount() == 17, 10));
		List<String> names = texts(grid, R.id.collection_list_item_name_textview);
		assertTrue(names.toString(), names.contains("トレンド・長袖") && names.contains("ベーシック・半袖") && !names.contains("ベーシック・ノースリーブ"));

		// Tapping an unlocked A2 cover (view id as spelled in the layout) opens its detail screen.
		child(grid, R.id.ollection_list_item_cover_view, is("A", 2)).performClick();
		CollectionDetailFragment detail = showing(CollectionDetailFragment.class);
		assertEquals("毎日のコーデ", ((TextView) detail.getView().findViewById(R.id.collection_detail_message_textview)).getText().toString());
		assertTrue(AppTestSupport.runUntil(() -> detail.getView().findViewById(R.id.collection_detail_lyaout).getVisibility() == View.VISIBLE, 10));

		a.onBackPressed();
		showing(CollectionListFragment.class);
		RecyclerView again = a.findViewById(R.id.collectionScroll);
		// A locked B3 item is reached through its lock cover and opens the unlock screen, where
		// the mask shows while the coordinate is locked.
		child(again, R.id.collection_list_item_lock_cover_view, is("B", 3)).performClick();
		AddCoordinateFragment add = showing(AddCoordinateFragment.class);
		assertTrue(AppTestSupport.runUntil(() -> add.getView().findViewById(R.id.mask).getVisibility() == View.VISIBLE, 5));
	}

	@Test
	public void presentListsTheRunningExtraRecommendations() {
		open(R.id.present, PresentFragment.class);
		ListView rows = a.findViewById(R.id.present_listview);
		// Three rows, although the answer also carries the appended ended campaign.
		assertTrue(AppTestSupport.runUntil(() -> rows.getChildCount() == 3, 10));
		assertEquals(List.of("コーデ日記", "シェアでもらえるコーデ", "雨の日キャンペーン"), texts(rows, R.id.present_row_app_name_textview));
	}

	@Test
	public void installingThePartnerAppUnlocksItsCoordinate() {
		AddCoordinateFragment add = fromPresent(3);
		View mask = add.getView().findViewById(R.id.mask);
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.VISIBLE, 5));
		assertEquals("「コーデ日記」をダウンロードすると「トレンド・長袖」のコーデが使えるようになります。",
				((TextView) add.getView().findViewById(R.id.app_dl_str)).getText().toString());

		add.getView().findViewById(R.id.add_coordinate_action_button).performClick();
		// The download button opens the store page for the partner package, with the referrer
		// appended.
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + PARTNER + "&referrer=tenki_201303", store.getDataString());

		// Fakes the install by registering the package with the shadow package manager and sending
		// PACKAGE_ADDED; the screen must then hide its mask, record the unlock and show the popup.
		PackageInfo p = new PackageInfo();
		p.packageName = PARTNER;
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = PARTNER;
		shadowOf(app.getPackageManager()).installPackage(p);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PARTNER)));
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.GONE, 5));
		assertTrue(new UnlockDao(app).isUnlocked("B", 3));
		CustomDialogFragment popup = dialog(CustomDialogFragment.class);
		assertNotNull(popup);
		assertEquals("「トレンド・長袖」のコーデが使えるようになりました。",
				((TextView) popup.getDialog().findViewById(R.id.custom_dialog_fragment_message)).getText().toString());
	}

	@Test
	public void aPostThatEndedWhileOpenShowsTheExpiredPopup() {
		// Ends in 12 hours (in 3 under the JVM, whose TimeZone knows "JST", which Android's does not).
		lock("B", 3, 3, LocalDateTime.now(ZoneId.of("Asia/Tokyo")).plusHours(12).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		AddCoordinateFragment add = fromPresent(3);
		// Set after the screen has opened, so the campaign was still running when shown. The
		// stored difference is a day past now, which puts the 12-hour end in the past at the tap.
		PreferenceUtils.setDifferenceGMT(app, System.currentTimeMillis() + 24 * 3600_000L);
		add.getView().findViewById(R.id.add_coordinate_action_button).performClick();
		AppTestSupport.runUntil(() -> dialog(CustomLayoutDialogFragment.class) != null, 5);
		CustomLayoutDialogFragment popup = dialog(CustomLayoutDialogFragment.class);
		assertNotNull(popup);
		assertEquals(app.getString(R.string.lb_expired_title), ((TextView) popup.getDialog().findViewById(R.id.popup_title)).getText().toString());
		// No store or other activity may start once the campaign has ended.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sharingToTwitterUnlocksAShareCoordinate() throws Exception {
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
		// Registers a fake Twitter activity that accepts image/png shares, and grants storage
		// permission for writing the shared image.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("image/png");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, send);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AddCoordinateFragment add = fromPresent(2);
		View mask = add.getView().findViewById(R.id.mask);
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.VISIBLE, 5));
		AppTestSupport.runUntil(() -> false, 1); // the share buttons answer once the preview is laid out

		// A touch button: it reacts to the finger going down and up on it.
		View button = add.getView().findViewById(R.id.outer_app_download_twitter_image_button_view);
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a tap.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The user picks Twitter; the system reports the choice and the user comes back.
		IntentSender callback = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
		callback.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, twitter), null, null);
		// Stopping the activity stands for leaving for Twitter. The wait until the
		// "share_first_twitter_facebook_" counter is 1 lets the reported choice land before the
		// return.
		main.pause().stop();
		AppTestSupport.runUntil(() -> PreferenceUtils.getInt(app, "share_first_twitter_facebook_", 0) == 1, 5);
		main.restart().start().resume();
		// The unlock shows only after the activity resumes.
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.GONE, 5));
		assertTrue(new UnlockDao(app).isUnlocked("B", 2));
	}

	@Test
	public void visitingThePageInAChosenBrowserUnlocksAWebCoordinate() {
		// Two browsers make the chooser dialog list two entries.
		ComponentName chrome = browser("com.example.chrome"), firefox = browser("com.example.firefox");
		AddCoordinateFragment add = fromPresent(4);
		View mask = add.getView().findViewById(R.id.mask);
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.VISIBLE, 5));
		assertEquals("「雨の日キャンペーン」のページをチェックすると「トレンド・カーディガン」のコーデが使えるようになります。",
				((TextView) add.getView().findViewById(R.id.app_dl_str)).getText().toString());

		add.getView().findViewById(R.id.add_coordinate_action_other_button).performClick();
		AppTestSupport.runUntil(() -> dialog(AppChooseDialogFragment.class) != null, 5);
		ListView browsers = (ListView) shadowOf((android.app.AlertDialog) dialog(AppChooseDialogFragment.class).getDialog()).getView();
		assertEquals(2, browsers.getAdapter().getCount());
		// The adapter's order is not fixed, so the index of the Firefox entry is looked up before
		// the click.
		int pick = ((ResolveInfo) browsers.getAdapter().getItem(0)).activityInfo.packageName.equals(firefox.getPackageName()) ? 0 : 1;
		browsers.performItemClick(null, pick, pick);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Backend.API + "/campaign", started.getDataString());
		assertEquals(firefox, started.getComponent());
		// The unlock is recorded as soon as the page is launched, before the user comes back.
		assertTrue(new UnlockDao(app).isUnlocked("B", 4));
		// The user comes back from the browser.
		main.pause().stop();
		main.restart().start().resume();
		// The mask is hidden only once the activity resumes.
		assertTrue(AppTestSupport.runUntil(() -> mask.getVisibility() == View.GONE, 5));
	}

	/**
	 * Registers an activity with a VIEW filter in the DEFAULT and BROWSABLE categories for http
	 * and https, so it resolves as a browser for web pages.
	 */
	private ComponentName browser(String pkg) {
		ComponentName c = new ComponentName(pkg, pkg + ".Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addCategory(Intent.CATEGORY_BROWSABLE);
		f.addDataScheme("http");
		f.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
		return c;
	}

	@Test
	public void drawerBannersRotateAndOpenTheirTargetsAndAWebRowOpensItsPage() {
		String help = Backend.API + "/help/";
		// Adds a second banner copied from the first, with id 2, type 1 and no action, so the
		// drawer has one banner of each type.
		edits.put("/android_notices.json", d -> {
			JsonObject present = d.getAsJsonArray("banners").get(0).deepCopy().getAsJsonObject();
			present.addProperty("banner_id", 2);
			present.addProperty("type", 1);
			present.remove("action");
			d.getAsJsonArray("banners").add(present);
		});
		DrawerLayout drawer = drawer();
		// Two openings show both banners, in a shuffled order: type 2 opens its page, type 1 the present list.
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			// The first round uses the drawer that drawer() opened; later rounds reopen it.
			if (i > 0) drawer.openDrawer(Gravity.LEFT, false);
			View banner = a.findViewById(R.id.banner);
			assertTrue(AppTestSupport.runUntil(() -> banner.getVisibility() == View.VISIBLE, 10));
			banner.performClick();
			drawer.closeDrawer(Gravity.LEFT, false);
			AppTestSupport.runUntil(() -> false, 1);
			Intent web = shadowOf(app).getNextStartedActivity();
			// Records either the started web intent or, if none started, the class of the screen
			// now shown.
			seen.add(web != null ? web.getAction() + " " + web.getDataString() : a.getFragmentManager().findFragmentById(R.id.main).getClass().getSimpleName());
		}
		// containsAll because the banner order is shuffled; only that both targets were reached is
		// checked.
		assertTrue(seen.toString(), seen.containsAll(List.of(Intent.ACTION_VIEW + " " + help, "PresentFragment")));

		// The recommended guide row opens its page and counts as checked.
		drawer.openDrawer(Gravity.LEFT, false);
		ViewGroup rows = a.findViewById(R.id.recommended_apps_list);
		// The guide row is found by the app_name of its tagged recommendation.
		View guide = child(rows, R.id.recommended_apps_row, d -> "使い方ガイド".equals(d.app_name));
		guide.performClick();
		drawer.closeDrawer(Gravity.LEFT, false);
		AppTestSupport.runUntil(() -> false, 1);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(help, web.getDataString());
		// Opening the row's page records it in WebCheckDao.
		assertTrue(new WebCheckDao(app).isChecked(help));
	}
}
