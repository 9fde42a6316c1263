/*
 * Resends stored feedback once per registration: the first onActivityCreated after registering
 * unregisters this callback and passes the file to FeedbackUtil.resend. The other lifecycle
 * methods are empty and exist only to implement the interface.
 */
package calvizo.sds.ws.callback.feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;

import calvizo.sds.util.FeedbackUtil;

/**
 * 送信に失敗したご意見を、次に画面が開いた時に一度だけ再送する
 */
public class FeedbackResendingActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	/**
	 * The same list file that FeedbackUtil.appendFeedback writes. resend reads its ".url" file as
	 * well.
	 */
	private final File mFeedbackFile;

	public FeedbackResendingActivityLifecycleCallbacks(final File feedbackFile) {
		mFeedbackFile = feedbackFile;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		final Application application = activity.getApplication();
		// Unregistered before the resend, so later activities never trigger it, even if resend
		// throws.
		application.unregisterActivityLifecycleCallbacks(this);
		// resend returns without sending when the file holds nothing or no URL is known.
		FeedbackUtil.resend(application, mFeedbackFile);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
