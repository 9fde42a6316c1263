package jp.co.solnevan.mtl.osharetenki.util;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import jp.co.solnevan.mtl.osharetenki.AppTestSupport;

/** An image the app shows from an address on the store (a timeline picture). */
@RunWith(RobolectricTestRunner.class)
public class GlideWrapperTest {

	@Test
	public void timelinePictureIsShown() {
		Application app = AppTestSupport.app();
		ImageView view = new ImageView(app);
		view.layout(0, 0, 200, 120);
		GlideWrapper.cancelAndLoad(app, "https://" + Backend.DOWNLOAD + "/images/v6/timeline/article_1.png", view);
		assertTrue(runUntil(() -> view.getDrawable() instanceof BitmapDrawable, 10));
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		assertEquals(120, shown.getHeight());
	}
}
