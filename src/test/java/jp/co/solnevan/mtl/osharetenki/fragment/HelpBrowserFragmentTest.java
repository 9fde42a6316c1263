/*
 * Opens the help browser from the drawer and follows its links the way a tap would. openHelp must
 * run first in each test, since it sets the activity field that web() and tapLink read. tapLink
 * takes the HTML of the page the WebView last loaded, finds the anchor by its exact text and
 * passes the resolved address to the screen's WebViewClient, so the app's own handling decides
 * whether a mail starts, fragments swap or the page loads.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.openFromDrawer;
import static jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragmentTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;

/** Help / FAQ (web page, contact mail) and the survey (closes at the finish address). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class HelpBrowserFragmentTest {

	private RecruitWeatherActivity a;

	private WebView web() {
		return a.findViewById(R.id.webview);
	}

	/** The user taps the link of the page shown whose text is the label. */
	private void tapLink(String label) throws Exception {
		// The page is fetched a second time outside the WebView with java.net.URL, so the loaded
		// address must be one the JVM can open.
		String page = shadowOf(web()).getLastLoadedUrl();
		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + label + "</a>").matcher(html);
		assertTrue(label, m.find());
		// A relative href is resolved against the current page, so relative and absolute links
		// both work.
		String url = new URL(new URL(page), m.group(1)).toString();
		// This mirrors WebView: the address is loaded into the view only when the client declines
		// it.
		if (!shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), url)) web().loadUrl(url);
	}

	private void openHelp() {
		a = openFromDrawer(R.id.faq_contact, 1);
		assertTrue(showing(a, HelpBrowserFragment.class));
		assertEquals(a.getString(R.string.app_help_url), shadowOf(web()).getLastLoadedUrl());
	}

	@Test
	public void contactLinkComposesAMailToSupport() throws Exception {
		openHelp();
		tapLink("メールで問い合わせる");
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only the prefix is checked, so anything after the subject in the mailto address does not
		// matter.
		assertTrue(mail.getData().toString().startsWith("mailto:support@app.example?subject=" + a.getString(R.string.label_app_settings_contact_subject)));
		assertEquals(a.getString(R.string.template_inquiry), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void surveyOpensFromHelpAndClosesAtItsFinishAddress() throws Exception {
		openHelp();
		tapLink("アンケートに答える");
		assertTrue(showing(a, SurveyBrowserFragment.class));
		assertEquals(a.getString(R.string.app_survey_url), shadowOf(web()).getLastLoadedUrl());
		// The survey page's close link must bring the help screen back.
		tapLink("閉じる");
		assertTrue(showing(a, HelpBrowserFragment.class));
	}
}
