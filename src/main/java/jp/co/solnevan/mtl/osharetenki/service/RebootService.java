package jp.co.solnevan.mtl.osharetenki.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.solnevan.mtl.osharetenki.SplashActivity;

/**
 * This service restarts our application's main activity, optionally after a
 * delay, from the service's worker thread.
 */
public class RebootService extends IntentService {

	/********************************************************************/
	// Constant

	public static final String TAG = RebootService.class.getSimpleName();

	/**
	 * Extra key read by onHandleIntent. Its value is an int delay in milliseconds.
	 */
	public static final String DELAY_TIME = "DelayTime";

	/********************************************************************/
	// Static Method

	/**
	 * Start the intent service with a specified reboot delay.
	 * 
	 * @param context the context to use for starting the service
	 * @param delayTime the delay time before rebooting, in milliseconds
	 */
	public static void startIntentService(Context context, int delayTime) {
		Intent rebootIntent = new Intent(context, RebootService.class);
		rebootIntent.putExtra(DELAY_TIME, delayTime);
		context.startService(rebootIntent);
	}

	/********************************************************************/
	// Constructor

	/**
	 * Constructor.
	 */
	public RebootService() {
		super(TAG);
	}

	/********************************************************************/
	// IntentService Life Cycle

	// --- IntentService ---
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing intent, missing extras or a delay of zero or less all mean the restart happens
		// at once.
		int delayTime = 0;

		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}

		if (extras != null) {
			delayTime = intent.getIntExtra(DELAY_TIME, 0);
		}

		if (delayTime > 0) {
			try {
				// This blocks only the IntentService worker thread, not the main thread. An
				// interrupt ends the wait early, and the restart still goes ahead.
				Thread.sleep(delayTime);
			} catch (InterruptedException e) {
			}
		}

		startSplashActivity(getApplicationContext());
	}

	/********************************************************************/
	// Method

	public static void startSplashActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			// NEW_TASK is needed because a service context has no activity task for the new
			// activity to join.
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
					Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}
}
