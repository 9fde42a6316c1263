/*
 * Robolectric test that ShareEditActivity resolves from its manifest declaration and, started with
 * share_message and share_app extras, shows the message in its edit field.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The share edit screen, declared in the manifest, started by an explicit intent, shows the message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ShareEditActivityTest {

	@Test
	public void showsTheMessageToPost() {
		Application app = AppTestSupport.app();
		Intent intent = new Intent(app, ShareEditActivity.class).putExtra("share_message", "今日の渋谷区は晴れ").putExtra("share_app", 1);
		// resolveActivity returns null when no declared activity matches the explicit intent, so
		// this fails before any launch.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		ShareEditActivity a = AppTestSupport.launch(ShareEditActivity.class, intent);
		// The edit field must hold exactly the share_message text.
		assertEquals("今日の渋谷区は晴れ", ((EditText) a.findViewById(R.id.sns_twitter_tweet_activity_layout_edittext)).getText().toString());
	}
}
