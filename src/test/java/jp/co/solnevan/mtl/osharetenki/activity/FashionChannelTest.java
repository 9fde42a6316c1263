/*
 * Robolectric tests of the article channel and the outfit detail screen, run against the test
 * backend named by the Backend constants. The channel tests build FashionChannelActivity on
 * category 1, poll until the current pager fragment lists articles, then scroll, tap and pause,
 * and read the events the backend recorded in Backend.LOGS, which setUp empties for each test. The
 * outfit test downloads the timeline file itself, picks a fashion entry and hands it to
 * FashionDetailActivity as extras.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.GsonBuilder;
import com.nshmura.recyclertablayout.RecyclerTabLayout;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.adapter.FashionChannelListAdapter;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;
import jp.co.solnevan.mtl.osharetenki.fragment.FashionChannelFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The article channel and the outfit item detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class FashionChannelTest {
	private Application app;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		// LOGS is static, so without clearing it an earlier test's events would satisfy the waits
		// below.
		Backend.LOGS.clear();
	}

	private static ListView articles(FashionChannelActivity a) {
		ViewPager pager = a.findViewById(R.id.pager);
		// Returns null until the pager, its adapter and the fragment's view all exist, so runUntil
		// keeps polling instead of throwing.
		if (pager == null || pager.getAdapter() == null) return null;
		// Asks the FragmentPagerAdapter for the item at the current position and reads the
		// articles list from that fragment's view.
		FashionChannelFragment f = (FashionChannelFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		return f.getView() == null ? null : f.getView().findViewById(R.id.articles);
	}

	@Test
	public void channelShowsPagesAndLogsArticlesAndOpensOne() {
		ActivityController<FashionChannelActivity> c = Robolectric.buildActivity(FashionChannelActivity.class,
				new Intent(app, FashionChannelActivity.class).putExtra(FashionChannelActivity.INIT_CATEGORY, 1)).setup();
		FashionChannelActivity a = c.get();
		// The first page of the category from articles_android.json, then the rest through /api/article as it scrolls.
		assertTrue(AppTestSupport.runUntil(() -> articles(a) != null && articles(a).getCount() >= 20, 15));
		ListView list = articles(a);
		assertEquals("今年の夏はくすみカラーが主役", ((TextView) list.getChildAt(0).findViewById(R.id.article_title)).getText().toString());
		// Selecting row 19, the last of the first 20, is expected to make the list load two more
		// rows, 22 in all.
		list.setSelection(19);
		assertTrue(AppTestSupport.runUntil(() -> list.getCount() == 22, 10));
		// Waits for a layout pass so visible positions are known before jumping to the end.
		assertTrue(AppTestSupport.runUntil(() -> list.getLastVisiblePosition() >= 0, 5));
		list.setSelection(21);
		// The result is not asserted; the title check on the last child below is what fails if row
		// 21 is not laid out.
		AppTestSupport.runUntil(() -> list.getLastVisiblePosition() == 21, 5);
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("冬のコートの選び方", ((TextView) last.findViewById(R.id.article_title)).getText().toString());

		// Clicking row 21 (article 248) starts an activity whose data is that article's detail
		// address.
		list.performItemClick(last, 21, 0);
		Intent tab = shadowOf(app).getNextStartedActivity();
		assertEquals(Backend.API + "/article/detail/248", tab.getDataString());

		// The logs are checked only after pause, and the wait needs all three kinds, click, imp
		// and categoryimp, to have arrived.
		c.pause();
		assertTrue(AppTestSupport.runUntil(() -> Backend.LOGS.containsKey("click") && Backend.LOGS.containsKey("imp")
				&& Backend.LOGS.containsKey("categoryimp"), 10));
		// The click log names the tapped article 248, and the category log names category 1, the
		// one the activity was opened on.
		assertEquals(248, Backend.LOGS.get("click").get(0).get("article_id").getAsInt());
		assertTrue(Backend.LOGS.get("imp").stream().anyMatch(l -> l.get("article_id").getAsInt() == 201));
		assertEquals(1, Backend.LOGS.get("categoryimp").get(0).get("category_id").getAsInt());
	}

	@Test
	public void aCategoryWithNoArticlesShowsAnEmptyList() {
		// No activity here: an adapter built from only a context has no rows, so the list count is
		// 0.
		ListView list = new ListView(app);
		list.setAdapter(new FashionChannelListAdapter(app));
		assertEquals(0, list.getCount());
	}

	@Test
	public void aCategoryTabSelectsItsPage() {
		ActivityController<FashionChannelActivity> c = Robolectric.buildActivity(FashionChannelActivity.class,
				new Intent(app, FashionChannelActivity.class).putExtra(FashionChannelActivity.INIT_CATEGORY, 1)).setup();
		FashionChannelActivity a = c.get();
		assertTrue(AppTestSupport.runUntil(() -> articles(a) != null, 15));
		ViewPager pager = a.findViewById(R.id.pager);
		RecyclerTabLayout tabs = a.findViewById(R.id.tabs);
		// The tab just after the current page; its text must match that page's title.
		int next = pager.getCurrentItem() + 1;
		TextView tab = (TextView) tabs.getLayoutManager().findViewByPosition(next);
		assertEquals(pager.getAdapter().getPageTitle(next).toString(), tab.getText().toString());
		// The pager moves as soon as the tab is clicked, with no looper idle before the check.
		tab.performClick();
		assertEquals(next, pager.getCurrentItem());
		c.pause();
		assertTrue(AppTestSupport.runUntil(() -> Backend.LOGS.containsKey("categoryimp"), 10));
		// Both the starting category and the tapped one are logged, giving two distinct category
		// ids.
		assertEquals(2, Backend.LOGS.get("categoryimp").stream().map(l -> l.get("category_id").getAsInt()).distinct().count());
	}

	@Test
	public void outfitDetailShowsItsItemsAndTheShopOpensTheItemsPage() throws Exception {
		String json;
		// Reads the timeline file straight from the backend's download host, outside the app.
		try (InputStream in = new URL("https://" + Backend.DOWNLOAD + "/api/v6/ja/android_timeline_3_0.json").openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		ApiResponseTimeLineDataContentsFashionDto fashion = null;
		// Parses only @Expose fields; if several contents are of type fashion, the first item of
		// the last one is kept.
		for (ApiResponseTimeLineDataContentsDto d : new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(json, ApiResponseTimeLineDto.class).data.contents)
			if ("fashion".equals(d.type)) fashion = d.fashion.get(0);
		assertNotNull(fashion);
		// The detail screen gets the whole entry plus its first item as the selected one.
		FashionDetailActivity a = AppTestSupport.launch(FashionDetailActivity.class, new Intent(app, FashionDetailActivity.class)
				.putExtra("fashion_data", fashion).putExtra("selected_fashion", fashion.fashion_items.get(0)));
		assertEquals(fashion.fashion_items.get(0).name, ((TextView) a.findViewById(R.id.fashion_detail_selected_name)).getText().toString());
		assertEquals(fashion.fashion_items.get(0).brand_name, ((TextView) a.findViewById(R.id.fashion_detail_selected_brand)).getText().toString());

		a.findViewById(R.id.fashion_detail_selected_shop_button).performClick();
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals(fashion.fashion_items.get(0).link_url, shop.getDataString());
		// The shop link must be the item's own link_url and lie under the backend's /shop/ path.
		assertTrue(shop.getDataString().startsWith(Backend.API + "/shop/"));
	}
}
