/*
 * Robolectric test that the past-fashion screen lists as many outfits as the backend's
 * past-fashion file holds and loads item thumbnails for the first one. The expected count comes
 * from downloading the file and counting its data.contents array. The two helpers walk the view
 * tree, so the polls can wait first for the pager's page and then for its images.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.widget.FashionImageViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The past-fashion screen, started by an explicit intent, lists the store's past-fashion file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class PastFashionActivityTest {

	@Test
	public void listsTheOutfitsOfTheStartWear() throws Exception {
		Application app = AppTestSupport.app();
		int expected;
		// Counts data.contents in the file the screen is expected to list.
		try (InputStream in = new URL("https://" + Backend.DOWNLOAD + "/api/v5/ja/android_past_fashion_1.json").openStream()) {
			expected = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonObject("data").getAsJsonArray("contents").size();
		}
		// Guards against passing on an empty file, where a count of 0 would match an empty list.
		assertTrue(expected > 0);
		PastFashionActivity a = AppTestSupport.launch(PastFashionActivity.class, new Intent(app, PastFashionActivity.class));
		LoopViewPager pager = a.findViewById(R.id.past_fashion_pager);
		// list() returns null until the pager has a child, so the count is read only once a page
		// exists.
		assertTrue(AppTestSupport.runUntil(() -> list(pager) != null && list(pager).getCount() == expected, 15));
		// The first outfit's item thumbnails, from the store.
		assertTrue(AppTestSupport.runUntil(() -> thumbnails(list(pager).getChildAt(0)) > 0, 10));
	}

	/**
	 * Recursively counts FashionImageViewEx views in v's tree whose drawable is a BitmapDrawable;
	 * any other drawable, or none, counts 0.
	 */
	private static int thumbnails(View v) {
		if (v instanceof FashionImageViewEx) return ((FashionImageViewEx) v).getDrawable() instanceof BitmapDrawable ? 1 : 0;
		int n = 0;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += thumbnails(((ViewGroup) v).getChildAt(i));
		return n;
	}

	private static ListView list(LoopViewPager pager) {
		// findViewById returns the first past_fashion_list found in the pager's tree.
		return pager.getChildCount() == 0 ? null : pager.findViewById(R.id.past_fashion_list);
	}
}
