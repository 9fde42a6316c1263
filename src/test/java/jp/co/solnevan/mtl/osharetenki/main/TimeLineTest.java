/*
 * Drives the main screen's timeline as a user would. Each test opens the screen and scrolls its
 * ListView to the card of a content type. It finds a view by its text, clicks the nearest ancestor
 * with a click listener, then checks the activity the app asked to start or the dialogs on screen.
 * Expected values are read from the JSON recorded in ANSWERS, so the tests follow whatever data
 * was served. Tests that need other data register a path pattern and a JSON change in EDITS before
 * open(). Loads, impressions and fragment switches finish later, so steps wait with runUntil,
 * which pumps the main looper.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.app;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.ANSWERS;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.EDITS;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.SHINJUKU;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.drag;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.field;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.open;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.texts;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.timeline;
import static jp.co.solnevan.mtl.osharetenki.main.MainScreenTest.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.FashionDetailActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.TimeLineListAdapter;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionItemsDto;
import jp.co.solnevan.mtl.osharetenki.fragment.AddCoordinateFragment;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** The timeline cards of the main screen on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class TimeLineTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the state MainScreenTest.reset leaves;
		// the returned application is not kept, since helpers reach it through app().
		MainScreenTest.reset();
	}

	/** The user scrolls the timeline a little (the rest of it is added), then to the card of a type; its view. */
	static View card(Activity a, String type) {
		ListView list = timeline(a);
		// Dragging from y=500 up to y=300 at x=180 scrolls the list by about 200 px, which gets
		// the rest of the timeline added; without it the card of the wanted type may never reach
		// the adapter.
		drag(list, 180, 500, 180, 300, 10);
		// A one-element array lets the lambda store the index it finds; it stays -1 until some
		// item matches.
		int[] at = { -1 };
		assertTrue(runUntil(() -> {
			// Each round rescans the whole adapter and keeps the last position whose contents.type
			// matches, because items can still be arriving while the looper runs.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (type.equals(((TimeLineItemDto) list.getAdapter().getItem(i)).contents.type)) at[0] = i;
			return at[0] >= 0;
		}, 5));
		// setSelection only requests the scroll; the wait after it lets layout put that row first
		// and create child views, so getChildAt(0) is the card of that type.
		list.setSelection(at[0]);
		runUntil(() -> list.getFirstVisiblePosition() == at[0] && list.getChildCount() > 0, 5);
		return list.getChildAt(0);
	}

	/** The view showing a text under a root, and its nearest ancestor that reacts to a tap. */
	static View tappable(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		return v;
	}

	/**
	 * Depth-first in child order: returns the first TextView whose whole text equals the given
	 * one, or null; partial matches do not count.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The sections of the timeline file the app was sent last. */
	static JsonObject section(String type) {
		// Takes the first key of ANSWERS, in the map's own iteration order, whose path contains
		// /android_timeline_; it then returns the first data.contents entry of that type, or null.
		String file = ANSWERS.keySet().stream().filter(p -> p.contains("/android_timeline_")).findFirst().orElse(null);
		for (JsonElement s : JsonParser.parseString(ANSWERS.get(file)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("contents"))
			if (type.equals(s.getAsJsonObject().get("type").getAsString())) return s.getAsJsonObject();
		return null;
	}

	/** Texts of the dialogs on screen. */
	static List<String> dialogs(Activity a) {
		List<String> shown = new ArrayList<>();
		// Only dialog fragments whose dialog exists and is showing count; texts gathers the
		// strings of each one's whole window view tree into the list.
		for (Fragment f : a.getFragmentManager().getFragments())
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				texts(((DialogFragment) f).getDialog().getWindow().getDecorView(), shown);
		return shown;
	}

	static Intent nextActivity() {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// gives the next one or null.
		return shadowOf(app()).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- outfit items, articles and recommendations

	@Test
	public void anOutfitItemOpensItsDetail() {
		RecruitWeatherActivity a = open();
		// The first fashion item of the first outfit in the served section: its name is the text
		// to tap, and its id is what the detail intent must carry.
		JsonObject item = section("fashion").getAsJsonArray("fashion").get(0).getAsJsonObject().getAsJsonArray("fashion_items").get(0).getAsJsonObject();
		View card = card(a, "fashion");
		// Once on screen for a second, the item counts as seen.
		ApiResponseTimeLineDataContentsFashionItemsDto shown = ((TimeLineItemDto) timeline(a).getItemAtPosition(timeline(a).getFirstVisiblePosition())).contents.fashion.get(0).fashion_items.get(0);
		assertTrue(runUntil(() -> shown.isImpression, 5));
		tappable(card, item.get("name").getAsString()).performClick();
		Intent next = nextActivity();
		// The click queues the start; the component and the selected_fashion parcelable identify
		// the screen and the item.
		assertEquals(FashionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(item.get("fashion_item_id").getAsString(), ((ApiResponseTimeLineDataContentsFashionItemsDto) next.getParcelableExtra("selected_fashion")).fashion_item_id);
	}

	@Test
	public void anArticleOpensInACustomTab() {
		RecruitWeatherActivity a = open();
		JsonObject article = section("article").getAsJsonArray("article").get(0).getAsJsonObject();
		tappable(card(a, "article"), article.get("article_title").getAsString()).performClick();
		Intent next = nextActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// Expected URL is api_host + /article/detail/<article_id>?from=top; an article_id of 12
		// gives .../article/detail/12?from=top.
		assertEquals(a.getString(R.string.api_host) + "/article/detail/" + article.get("article_id").getAsInt() + "?from=top", next.getDataString());
	}

	@Test
	public void aTimelineFetchThatFailsForGoodKeepsTheArticlesOnScreen() throws Exception {
		RecruitWeatherActivity a = open();
		ListView list = timeline(a);
		// field() reads private fields by fully qualified name: first the main fragment's
		// pagerManager, then that manager's timeLineManager, on which deleteLoading is called.
		Object pager = field("jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment.pagerManager")
				.get(a.getFragmentManager().findFragmentById(R.id.main));
		((TimeLineManager) field("jp.co.solnevan.mtl.osharetenki.main.MainPagerManager.timeLineManager").get(pager)).deleteLoading();
		// A second of looper time lets the list react before its items are read.
		runUntil(() -> false, 1);
		List<String> types = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) types.add(((TimeLineItemDto) list.getAdapter().getItem(i)).contents.type);
		// More than one item must remain, and one of them must be an article.
		assertTrue(types.toString(), types.size() > 1 && types.contains("article"));
	}

	/**
	 * What the timeline's listener does with a recommendation, looked up as the timeline adapter's searchRecommend
	 * does (no card of this version hands one over).
	 */
	static void tapRecommendation(RecruitWeatherActivity a) throws Exception {
		// The listener is a private field of the main fragment; it gets no view and the
		// recommendation searchRecommend picks, with argument 1, from the cached recommendations.
		Object fragment = a.getFragmentManager().findFragmentById(R.id.main);
		Field f = fragment.getClass().getDeclaredField("timeLineListener");
		f.setAccessible(true);
		((TimeLineManager.TimeLineListener) f.get(fragment)).onClick(null, TimeLineListAdapter.searchRecommend(a, DtoCache.getRecommendationsDto(a), 1));
		// A second of looper time so any fragment switch or popup is in place before the caller
		// checks.
		runUntil(() -> false, 1);
	}

	@Test
	public void aRecommendationInItsPeriodOpensAddCoordinate() throws Exception {
		RecruitWeatherActivity a = open();
		tapRecommendation(a);
		// The message carries the main fragment and the dialog texts, so a failure shows what
		// appeared instead.
		assertTrue(a.getFragmentManager().findFragmentById(R.id.main) + " " + dialogs(a), a.getFragmentManager().findFragmentById(R.id.main) instanceof AddCoordinateFragment);
	}

	@Test
	public void anEndedRecommendationShowsTheExpiredPopup() throws Exception {
		// The server's recommendation is for a collection whose term has ended.
		EDITS.put(".*/android_recommendations\\.json", j -> {
			// Points the first recommendation at category A, wear 1; the coordinates edit below
			// gives that same collection an ended term, so both edits must use the same two keys.
			JsonObject r = j.getAsJsonObject("data").getAsJsonArray("recommendations").get(0).getAsJsonObject();
			r.addProperty("category_type", "A");
			r.addProperty("wear_id", 1);
			return j;
		});
		EDITS.put(".*/coordinates\\.json", j -> {
			for (JsonElement c : j.getAsJsonObject("data").getAsJsonArray("collections"))
				if (c.getAsJsonObject().get("category_type").getAsString().equals("A") && c.getAsJsonObject().get("wear_id").getAsInt() == 1)
					c.getAsJsonObject().add("term", JsonParser.parseString("{\"start\":\"2020-01-01 00:00:00\",\"end\":\"2020-12-31 23:59:59\"}"));
			return j;
		});
		// open() comes after the edits, so the served JSON already carries them.
		RecruitWeatherActivity a = open();
		tapRecommendation(a);
		assertTrue(dialogs(a).toString(), dialogs(a).contains(a.getString(R.string.lb_expired_title)));
		// The main fragment stays RecruitWeatherFragment rather than switching to
		// AddCoordinateFragment.
		assertTrue(a.getFragmentManager().findFragmentById(R.id.main) instanceof jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment);
	}

	// ---------------------------------------------------------------- horoscope card

	@Test
	public void theHoroscopeCardWithoutASignAsksForTheBirthday() {
		RecruitWeatherActivity a = open();
		View card = card(a, "divination");
		// No birthday is saved in this test, so clicking the divination view must bring up the
		// dialog with the fortune title.
		card.findViewById(R.id.time_line_contents_divination).performClick();
		runUntil(() -> !dialogs(a).isEmpty(), 5);
		assertTrue(dialogs(a).toString(), dialogs(a).contains(a.getString(R.string.lb_fortune_title)));
	}

	@Test
	public void theHoroscopeCardShowsThisMonthsReadingAndOpensTheFortunePage() {
		PreferenceUtils.putString(app(), "fortune_birthday", "1990/07/05");
		// Both the birthday preference and the saved sign are set before open(), so the card has a
		// sign to show.
		CommonUtilities.saveSign(app(), true, "1990/07/05");
		RecruitWeatherActivity a = open();
		// The first six characters pick the monthly file and the rest are parsed as the day:
		// 20240501 gives .../divinations_202405.json and day 1.
		String today = weather(SHINJUKU).getAsJsonObject("day").get("date").getAsString();
		String file = ANSWERS.keySet().stream().filter(p -> p.endsWith("/divinations_" + today.substring(0, 6) + ".json")).findFirst().orElse(null);
		assertNotNull(file);
		JsonObject reading = null;
		for (JsonElement d : JsonParser.parseString(ANSWERS.get(file)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("divinations"))
			if (d.getAsJsonObject().get("day").getAsInt() == Integer.parseInt(today.substring(6)))
				reading = d.getAsJsonObject().getAsJsonArray("constellations").get(3).getAsJsonObject(); // 蟹座, the fourth sign
		View card = card(a, "divination");
		String comment = reading.get("comment").getAsString();
		// The comment may arrive after the card is laid out, so the card's texts are gathered
		// again on every round.
		assertTrue(runUntil(() -> texts(card, new ArrayList<>()).contains(comment), 5));
		tappable(card, comment).performClick();
		Intent next = nextActivity();
		// sign=4 matches the fourth constellation read above; only the prefix up to bn= is
		// checked, not that parameter's value.
		assertTrue(next.getDataString(), next.getDataString().startsWith(a.getString(R.string.api_host) + "/fortune?sign=4&d=" + today + "&bn="));
	}
}
