package jp.co.solnevan.mtl.osharetenki.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;

/** The resource tables and format strings the main screen uses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ResourceTableTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private byte[] bytes(int id) throws IOException {
		try (InputStream in = app.getResources().openRawResource(id)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void everyWeatherCodeTheServerSendsHasItsOwnIllustration() throws Exception {
		JSONObject names = new JSONObject(Files.readString(Paths.get("stubs/backend/data/ja/weather.json"))).getJSONObject("names");
		Set<Integer> ids = new HashSet<>();
		Set<String> images = new HashSet<>();
		for (Iterator<String> it = names.keys(); it.hasNext();) {
			String code = it.next();
			int id = TelopToImage.convertMainTelop(app, code);
			assertTrue(code, id > 0 && TelopToImage.convertMainTelopStr(code) > 0);
			ids.add(id);
			images.add(Arrays.toString(bytes(id)));
		}
		assertEquals(names.length(), ids.size());
		assertEquals(names.length(), images.size());
	}

	@Test
	public void announcementTimeFillsItsFormatString() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			assertEquals("9:05発表", MainActivityViewManager.createAnnouncedDate(app, "202405060905", true));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
