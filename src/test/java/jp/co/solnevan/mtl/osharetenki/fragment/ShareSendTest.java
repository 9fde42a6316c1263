package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.main.MainScreenTest;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** The main screen's share menu (toolbar menu_share → ShareSendDialogFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h3000dp")
public class ShareSendTest {
	private Application app;

	/**
	 * The app registers its capture in the media store by its file path (_data), which the store takes from
	 * apps with legacy storage. Robolectric's fake media store refuses it on every SDK, so these tests use
	 * the plain content resolver, which records the insert as the system would receive it.
	 */
	@BeforeClass
	public static void plainMediaStore() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void fakeMediaStore() {
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	@Before
	public void setUp() throws Exception {
		app = MainScreenTest.reset();
		// A device with shared storage mounted and room on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// No earlier capture is in the media store.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new RoboCursor());
	}

	/** The main screen, then the share menu as the user opens it from the toolbar; a row of it tapped. */
	private void share(int row) {
		shareMenu().getDialog().findViewById(row).performClick();
	}

	/** The main screen's share menu, opened from the toolbar. */
	private ShareSendDialogFragment shareMenu() {
		RecruitWeatherActivity a = MainScreenTest.open();
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_share));
		runUntil(() -> a.getFragmentManager().findFragmentByTag(ShareSendDialogFragment.TAG) != null, 5);
		ShareSendDialogFragment d = (ShareSendDialogFragment) a.getFragmentManager().findFragmentByTag(ShareSendDialogFragment.TAG);
		assertNotNull("share menu shown", d);
		return d;
	}

	/** The next activity the app starts within the given seconds. */
	private Intent next(int seconds) {
		Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, seconds);
		assertNotNull("an activity started", started[0]);
		return started[0];
	}

	@Test
	public void mailSendsTheCapturedImage() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		share(R.id.share_send_mail_row);
		Intent mail = next(1);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// The attachment is the capture the app saved and put into the media store.
		ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().stream()
				.filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).reduce((x, y) -> y).orElseThrow().getContentValues();
		assertEquals("osharetenki_share.jpg", row.getAsString(MediaStore.Images.Media.TITLE));
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
		assertTrue(new File(row.getAsString(MediaStore.Images.Media.DATA)).length() > 0);
	}

	@Test
	public void lineUploadsTheImageAndSendsItsLink() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SchemeActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("line");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(line, view);
		Set<String> before = new HashSet<>(Backend.UPLOADS.keySet());
		share(R.id.share_send_line_row);
		String chat = next(10).getDataString();
		String file = Backend.UPLOADS.keySet().stream().filter(k -> !before.contains(k)).findFirst().orElse(null);
		assertNotNull("image uploaded", file);
		assertTrue(Backend.UPLOADS.get(file).length > 0);
		assertTrue(chat, chat.startsWith("line://msg/text/"));
		String text = URLDecoder.decode(chat.substring("line://msg/text/".length()), StandardCharsets.UTF_8);
		assertTrue(text, text.endsWith(" \nhttp://" + Backend.UPLOAD + "/" + file));
	}

	@Test
	public void deniedStorageLeadsToTheAppSettings() {
		// Asked once before and refused for good: the app can only point to its settings page.
		PreferenceUtils.setRequestStoragePermissionsFirstTime(app, true);
		share(R.id.share_send_mail_row);
		runUntil(() -> false, 1);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.popup_share_needs_storage_message),
				((TextView) popup.findViewById(R.id.custom_dialog_fragment_message)).getText().toString());
		popup.findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		Intent settings = next(5);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void weatherWithAnUnknownCodeShowsTheShareErrorInsteadOfCrashing() throws Exception {
		ShareSendDialogFragment d = shareMenu();
		// The weather comes with a code the app has no label for (today, tonight and tomorrow alike).
		JSONObject json = new JSONObject(PreferenceUtils.getString(app, "share_weather_json", null));
		for (String when : new String[] { "day", "night", "tomorrow" })
			json.getJSONObject("data").getJSONObject("weather").getJSONObject("item").getJSONObject(when).put("weather_code", "999");
		PreferenceUtils.putString(app, "share_weather_json", json.toString());
		d.getDialog().findViewById(R.id.share_send_mail_row).performClick();
		assertTrue(runUntil(() -> Exclusive.mDialogFragment != null, 5));
		assertEquals(70, (int) ((CustomDialogDto) Exclusive.mDialogFragment.getArguments().getParcelable("dialog_dto")).dialog_id);
	}
}
