/*
 * Robolectric tests of the app's network path against the test backend. loadKeys runs the app's
 * key loader. JSONLoader then fills coordinates.db, and AreaSearcher answers a prefecture search.
 * S3Manager also fetches weather files, which JSONParser turns into WeatherData. Both helpers load
 * keys first. The default time zone decides between a signed S3 address and a CloudFront signed
 * URL, so the two address tests set it. restoreZone puts back the zone captured when the test
 * instance was built.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.db.CoordinatesDBHelper;
import jp.co.solnevan.mtl.osharetenki.lib.AreaSearcher;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** Keys → S3 / CloudFront → coordinates.db, and the area search; JSONParser on the served weather. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class BackendPathTest {

	/**
	 * Captured at construction, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		// the shared coordinates DAO would still hold an earlier test's database
		CoordinatesDao.closeDBandClean();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The keys from /api/get_keys, handed to S3Manager by the app's own loader. */
	private void loadKeys() {
		// Starts null so the wait can tell no answer yet apart from a false answer.
		AtomicReference<Boolean> ok = new AtomicReference<>();
		AWSKeyLoader.OnLoadListener listener = ok::set;
		AWSKeyLoader.addOnLoadListener(listener);
		AWSKeyLoader.callAWSKeysInfoAPI(app);
		runUntil(() -> ok.get() != null, 10);
		// Removed afterwards so a later load does not report into this test's reference.
		AWSKeyLoader.removeOnLoadListener(listener);
		// Compared with true, so a load that reports false fails here.
		assertEquals(true, ok.get());
	}

	/** updateAll fills coordinates.db; the prefecture search answers with the replacement's cities. */
	private String fillCoordinatesAndSearch() {
		loadKeys();
		AtomicReference<Boolean> done = new AtomicReference<>(false);
		// The test takes the ACTION_GET_COORDINATES_JSON broadcast as the end of updateAll; the
		// receiver only flips done.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				done.set(true);
			}
		}, new IntentFilter(JSONLoader.ACTION_GET_COORDINATES_JSON), Context.RECEIVER_NOT_EXPORTED);
		new JSONLoader(app).updateAll(false);
		assertTrue(runUntil(done::get, 20));
		assertTrue(CoordinatesManager.isValidDB(app));
		// Opens the database file read-only, apart from the app's DAO, to count rows in each
		// table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CoordinatesDBHelper.getDatabasePath(app), null, SQLiteDatabase.OPEN_READONLY);
		try {
			for (String table : new String[] { "t_coordinates_info", "t_categories", "t_category_types", "t_wears", "t_collections" })
				assertTrue(table, DatabaseUtils.queryNumEntries(db, table) > 0);
		} finally {
			db.close();
		}

		AtomicReference<String> found = new AtomicReference<>();
		AreaSearcher search = new AreaSearcher();
		search.setSearchListener(new AreaSearcher.SearchAreaListener() {
			@Override
			public void onExecuted(String json, String name, String code, long time, int error) {
				// A null json becomes "error N", so the wait also ends on failure and the message
				// shows in the assertion below.
				found.set(json == null ? "error " + error : json);
			}

			@Override
			public void onPrefClick(View layout, String name, String code, String wide) {
			}
		});
		// The expected names below, in that order, are the cities the test backend serves for this
		// prefecture.
		search.searchForPrefecture(app, "東京都", "003006", 1);
		assertTrue(runUntil(() -> found.get() != null, 10));
		List<String> cities = new ArrayList<>();
		try {
			JSONArray items = new JSONObject(found.get()).getJSONObject("data").getJSONArray("item");
			for (int i = 0; i < items.length(); i++) cities.add(items.getJSONObject(i).getString("name"));
		} catch (org.json.JSONException e) {
			throw new AssertionError(found.get(), e);
		}
		assertEquals(List.of("千代田区", "渋谷区", "新宿区", "八王子市", "奥多摩町"), cities);
		// Returns the address the app builds for coordinates.json, which each of the two tests
		// below checks for its zone.
		return S3Manager.getSignedURL(app, S3Constants.getKeyCoordinatesJson(app)).toString();
	}

	@Test
	public void inJapanTheStoreIsReadThroughSignedS3Addresses() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		String url = fillCoordinatesAndSearch();
		// Under Asia/Tokyo the address is the S3 endpoint, then the download bucket and key, then
		// the signing query.
		assertTrue(url, url.startsWith(S3Manager.ENDPOINT + "/" + Backend.DOWNLOAD + "/api/v5/ja/coordinates.json?"));
	}

	@Test
	public void abroadTheStoreIsReadThroughCloudFront() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		Uri url = Uri.parse(fillCoordinatesAndSearch());
		assertEquals(Backend.DOWNLOAD, url.getHost());
		String resource = "https://" + Backend.DOWNLOAD + "/api/v5/ja/coordinates.json";
		// Rebuilds the CloudFront canned policy from this resource and the URL's Expires value;
		// the signature must cover exactly these bytes.
		String policy = "{\"Statement\":[{\"Resource\":\"" + resource + "\",\"Condition\":{\"DateLessThan\":{\"AWS:EpochTime\":"
				+ url.getQueryParameter("Expires") + "}}}]}";
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initVerify(Backend.cloudFrontKeys().getPublic());
		rsa.update(policy.getBytes(UTF_8));
		// Undoes CloudFront's URL-safe base64, in which -, _ and ~ stand for +, = and /.
		String sig = url.getQueryParameter("Signature").replace('-', '+').replace('_', '=').replace('~', '/');
		assertTrue(rsa.verify(Base64.getDecoder().decode(sig)));
	}

	/** The weather file of an area, fetched by the app's own S3 call. */
	private String weatherJson(String area) {
		loadKeys();
		AtomicReference<String> body = new AtomicReference<>();
		S3Manager.runWeatherDataAPI(app, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Sets the body text on success, "HTTP code" otherwise and the exception text on
				// failure, so the wait always ends and a bad result shows as the returned string.
				body.set(response.isSuccessful() ? response.body().string() : "HTTP " + response.code());
			}

			@Override
			public void onFailure(Call call, IOException e) {
				body.set(e.toString());
			}
		}, area);
		assertTrue(runUntil(() -> body.get() != null, 10));
		return body.get();
	}

	@Test
	public void weatherJsonBecomesWhatTheMainScreenReads() throws Exception {
		String json = weatherJson("003006003017");
		// The raw day object is the reference the parsed WeatherData is checked against.
		JSONObject day = new JSONObject(json).getJSONObject("data").getJSONObject("weather").getJSONObject("item").getJSONObject("day");
		WeatherData w = JSONParser.getWeatherDataFromAPI(app, json);
		assertEquals("新宿区", w.area_name);
		assertEquals(day.getString("high"), w.today_high);
		assertEquals(day.getString("weather_code"), w.today_weather_code);
		assertEquals(day.getInt("cloth"), w.today_cloth);
		// Temperature unit 1 makes today_high come from high_f instead of high.
		PreferenceUtils.setUnitTemp(app, 1);
		assertEquals(day.getString("high_f"), JSONParser.getWeatherDataFromAPI(app, json).today_high);
	}

	@Test
	public void weatherWithoutHumidityInItsFirstHourIsStillRead() throws Exception {
		JSONObject json = new JSONObject(weatherJson("003006003017"));
		// Drops humidity from the first hourly item only; parsing must still not return null.
		json.getJSONObject("data").getJSONObject("hourly1").getJSONArray("item").getJSONObject(0).remove("humidity");
		assertNotNull(JSONParser.getWeatherDataFromAPI(app, json.toString()));
	}

	@Test
	public void worldWeatherAndBrokenInput() {
		// A world area code goes through the same parser; the test expects ソウル as its name.
		WeatherData w = JSONParser.getWeatherDataFromAPI(app, weatherJson("A1KR0001"));
		assertEquals("ソウル", w.area_name);
		assertNotNull(w.today_high);
		// A body with only an area name and a non-JSON body both make the parser return null.
		assertNull(JSONParser.getWeatherDataFromAPI(app, "{\"data\":{\"weather\":{\"area\":{\"name\":\"x\"}}}}"));
		assertNull(JSONParser.getWeatherDataFromAPI(app, "<html>"));
	}
}
