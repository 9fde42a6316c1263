/*
 * Robolectric tests of the first-run tutorial, driven through its single button on a ViewPager
 * with pages 0 to 4. setUp launches a fresh TutorialActivity for each test. tap() clicks the
 * button and idles the main looper. The two helpers split the walk at the fortune page, page 2.
 * There each test sets a birthday or turns fortune off. finishTutorial then walks to the end and
 * checks that the tutorial flag is stored and the splash is started again.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import static jp.co.solnevan.mtl.osharetenki.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.solnevan.mtl.osharetenki.AppTestSupport;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/** First-run tutorial: pages, the fortune page (switch and birthday), Start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class TutorialActivityTest {

	private Application app;
	private TutorialActivity a;
	private ViewPager pager;

	@Before
	public void setUp() {
		app = AppTestSupport.app();
		a = launch(TutorialActivity.class, new Intent(app, TutorialActivity.class));
		pager = a.findViewById(R.id.tutorial_pager);
	}

	private void tap() {
		a.findViewById(R.id.tutorial_button).performClick();
		// Idles the main looper so work the click posted has run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Next, next: the fortune page, which holds the button back until a birthday is set. */
	private View toFortunePage() {
		tap();
		tap();
		assertEquals(2, pager.getCurrentItem());
		// On the fortune page the button frame is hidden while the footer stays shown.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tutorial_button_frame).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_footer).getVisibility());
		return pager.findViewById(R.id.birthday_date);
	}

	/** The notice page asks for the notification permission; then the last page starts the app. */
	private void finishTutorial() {
		tap();
		assertEquals(3, pager.getCurrentItem());
		// The first tap on the notice page requests POST_NOTIFICATIONS; only after a second tap is
		// the pager on page 4.
		tap();
		assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.POST_NOTIFICATIONS));
		tap();
		assertEquals(4, pager.getCurrentItem());
		// The tap on the last page stores the tutorial flag, finishes the activity and restarts
		// the splash.
		tap();
		assertTrue(PreferenceUtils.getBoolean(app, "tutorial", false));
		assertTrue(a.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void birthdayGivesTheSignAndStartRestartsTheSplash() {
		toFortunePage().performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March and the stored birthday reads
		// 1990/03/25.
		d.updateDate(1990, 2, 25);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990/03/25", PreferenceUtils.getString(app, "fortune_birthday", null));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_button_frame).getVisibility());
		finishTutorial();
		// The sign is checked only after Start; a March 25 birthday is expected to give 牡羊座.
		assertEquals("牡羊座", PreferenceUtils.getDivinationHoroscopeSign(app));
	}

	@Test
	public void fortuneSwitchedOffStoresNoSign() {
		toFortunePage();
		Switch s = pager.findViewById(R.id.fortune_enabled);
		// Turning fortune off shows the button without any birthday.
		s.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.tutorial_button_frame).getVisibility());
		finishTutorial();
		assertNull(PreferenceUtils.getDivinationHoroscopeSign(app));
	}

	@Test
	public void swipingBackFromTheNoticePageMakesTheButtonGoToTheNextPageAgain() {
		toFortunePage();
		((Switch) pager.findViewById(R.id.fortune_enabled)).performClick();
		tap();
		assertEquals(3, pager.getCurrentItem());
		// Goes back to the fortune page directly, without a smooth scroll, and idles so the change
		// settles.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// From page 2 the button must move to page 3 again rather than act as the notice page's
		// permission request.
		tap();
		assertEquals(3, pager.getCurrentItem());
		// The button was never tapped while on the notice page, so no permission may have been
		// requested.
		assertNull(shadowOf(a).getLastRequestedPermission());
	}
}
