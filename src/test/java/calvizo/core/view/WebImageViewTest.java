/*
 * Under Robolectric, checks three things. WebImageView shows a downloaded picture as a
 * BitmapDrawable. A second view with the same URI shows one right after show, with no waiting. A
 * download that fails calls the error listener and leaves the progress view invisible.
 */
package calvizo.core.view;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;

/** The library's web image view loads a picture from the store, then shows it from its cache. */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

	@Test
	public void pictureIsDownloadedThenShownFromTheCache() {
		Application app = AppTestSupport.app();
		String picture = "https://" + Backend.DOWNLOAD + "/images/v6/timeline/article_1.png";
		WebImageView first = new WebImageView(app);
		first.setUri(picture);
		first.show();
		assertTrue(runUntil(() -> first.getImageView().getDrawable() instanceof BitmapDrawable, 10));

		WebImageView second = new WebImageView(app);
		second.setUri(picture);
		second.show();
		// There is no runUntil here, so the picture has to be present as soon as show returns;
		// this holds only if the first load left it cached.
		assertTrue(second.getImageView().getDrawable() instanceof BitmapDrawable);

		// A one-element array lets the lambda record the URI that failed.
		String[] failed = { null };
		WebImageView missing = new WebImageView(app);
		missing.setUri("https://" + Backend.DOWNLOAD + "/images/v6/none/none.png");
		missing.setOnLoadErrorListener((uri, e) -> failed[0] = uri);
		missing.show();
		assertTrue(runUntil(() -> failed[0] != null, 10));
		// Checks the progress view directly after the listener fires, so hiding it must happen by
		// the time the error is reported.
		assertEquals("the failed download hides its progress", View.INVISIBLE, missing.mProgressView.getVisibility());
	}
}
