/*
 * Exercises local storage under Robolectric. It checks that the SQLite database returned by
 * DbOpenHelper holds the expected tables and that a DAO keeps a row. It also checks that Store
 * writes an area list to a private file and reads it back in order, and that unreadable file
 * content loads as an empty list.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dao.WebCheckDao;

/** control.sqlite and its DAOs, and the files of data/Store. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void databaseHasItsTablesAndADaoKeepsARow() {
		Set<String> tables = new HashSet<>();
		// Collects the name of every table in sqlite_master; try-with-resources closes the cursor
		// even if an assertion fails later.
		try (Cursor c = DbOpenHelper.getDatabase(app).rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
			while (c.moveToNext()) tables.add(c.getString(0));
		}
		// containsAll allows extra tables beyond the listed ones, and the set's text becomes the
		// failure message so a missing name is visible.
		assertTrue(tables.toString(), tables.containsAll(List.of("PopupAd", "Popup", "Collection", "Recommend", "Unlock", "TimeLine", "Twitter",
				"PastFashion", "PastFashionItem", "WebCheck", "Debug", "RawJson", "DivinationContents", "FashionChannel")));
		WebCheckDao dao = new WebCheckDao(app);
		// The nanoTime suffix gives each run a page not yet recorded, so isChecked starts false
		// even when the database survives between tests.
		String page = "http://127.0.0.1:18080/article/detail/" + System.nanoTime();
		assertFalse(dao.isChecked(page));
		dao.insert(page);
		assertTrue(dao.isChecked(page));
	}

	@Test
	public void areaListIsSavedAndReloadedInOrder() {
		// Two entries in a known order; the later get(1) check proves order survives the round
		// trip, not just equality of contents.
		List<AreaData> areas = new ArrayList<>(List.of(new AreaData("E1GB0001", "ロンドン", "イギリス"), new AreaData("003006003017", "新宿区", "東京都")));
		assertTrue(Store.saveAreaList(app, areas));
		assertEquals(areas, Store.loadAreaList(app));
		assertEquals("新宿区", Store.loadAreaList(app).get(1).area_name);
	}

	@Test
	public void unreadableAreaListReadsAsEmpty() throws Exception {
		// Overwrites the file with bytes that are not a saved list (mode 0 is MODE_PRIVATE, which
		// replaces the file), so loading must fail to parse and fall back to an empty list.
		try (OutputStream out = app.openFileOutput("AreaList.dat", 0)) {
			out.write("not a list".getBytes());
		}
		assertTrue(Store.loadAreaList(app).isEmpty());
	}
}
