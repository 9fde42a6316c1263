/*
 * Starts first area setup against the stub backend and checks how the app reacts to the notice
 * server's answer. setUp clears Robolectric's record of killed processes, and the @After hook sets
 * the stub's notices back to null, so each test sees only its own notices and its own kill.
 * openFirstSetup counts the answer as handled once the app either stores check_time in the "sds"
 * preferences or shows the notice dialog.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.SearchAreaActivity;

/** The SDS notice check that first area setup runs, with no notice and with a stop notice (code 9). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class NoticeCheckTest {

	private Application app;
	private SearchAreaActivity a;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		// Without this, a kill recorded by an earlier test would make wasKilled pass here.
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void noNotices() {
		Backend.setNotices(null);
	}

	/** First area setup, as the splash opens it; true once the notice server's answer is handled. */
	private boolean openFirstSetup() {
		a = launch(SearchAreaActivity.class, new Intent(app, SearchAreaActivity.class).putExtra("requestCode", 11));
		SharedPreferences sds = app.getSharedPreferences("sds", Context.MODE_PRIVATE);
		// Polls for up to 10 seconds, and either outcome ends the wait, so the result alone does
		// not say which one happened.
		return runUntil(() -> sds.contains("check_time") || notice() != null, 10);
	}

	/** The notice dialog (CustomDialogFragment.show adds it under its class name). */
	private CustomDialogFragment notice() {
		return (CustomDialogFragment) a.getFragmentManager().findFragmentByTag("CustomDialogFragment");
	}

	@Test
	public void noNoticeLetsTheSetupGoOn() {
		assertTrue(openFirstSetup());
		// Advances the main looper two seconds so that a delayed dialog would appear before the
		// null check.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(notice());
		assertFalse(a.isFinishing());
	}

	@Test
	public void stopNoticeShowsTheExitDialogAndEndsTheApp() {
		// One version entry with version_up_cd "9" and no notifications; its message is the text
		// the dialog must show.
		Backend.setNotices("{\"versions\":[{\"version\":\"1.0.0\",\"version_up_cd\":\"9\",\"message\":\"本サービスは終了しました\"}],\"notifications\":[]}");
		assertTrue(openFirstSetup());
		ShadowLooper.idleMainLooper();
		android.app.Dialog dialog = notice().getDialog();
		TextView title = dialog.findViewById(R.id.custom_dialog_fragment_title);
		TextView message = dialog.findViewById(R.id.custom_dialog_fragment_message);
		assertEquals(a.getString(R.string.popup_sds_stop_service_title), title.getText().toString());
		assertEquals("本サービスは終了しました", message.getText().toString());
		// The test expects the positive button to end the process, which ShadowProcess records.
		dialog.findViewById(R.id.custom_dialog_fragment_positive_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
