/*
 * Shows a FAQ and contact screen whose two entries lead either to the help browser or to a
 * confirmation dialog that opens a mail app. onCreateView inflates the shell and reads the fade
 * duration. onStart sets the action bar and calls initViews, which inflates the contents, wires
 * clicks and fades them in. onClick then routes each tap. Click handling shares the app-wide
 * Exclusive lock, dialog slot and flag with other screens, so one tap is handled at a time, and
 * none while Exclusive holds a dialog fragment.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.lib.ErrorTracker;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import static jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity.isOutOfMemoryError;

public class FaqContactFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = FaqContactFragment.class.getSimpleName();
	
	/** このフラグメントを生成する
	 * @return */
	public static FaqContactFragment newInstance() {
		return new FaqContactFragment();
	}

		private static final long DELAY_TIME_ON_CREATE = 50l;		//!< アニメーション後からの表示遅延時間

		private LinearLayout mParentLinearLayout;					//!< 親レイアウト
		private LinearLayout mBaseLinearLayout;						//!< コンテンツのレイアウト
		private CustomLayoutDialogFragment mInquiryDialog;	//!< お問い合わせをするか確認をするダイアログ


		/**
		 * Fade-in duration in milliseconds for the contents, read from resources in onCreateView
		 * and 0 until then.
		 */
		private int mViewAnimAlphaDuration = 0;

		/**
		 * The runnable that onStart posts here has an empty body; finish removes it if it is still
		 * pending.
		 */
		private Handler mHandlerOnCreate = new Handler();
		private Runnable mRunnableOnCreate = null;
		private LayoutInflater mInflater = null;

		@Override
		public String getGaCategoryName() {
			return "faq_inquiry";
		}

		@Override
		public HashMap<String, String> getFaScreenInfo() {
			// Wraps Map.of in a HashMap so the caller gets a mutable map rather than the immutable
			// one Map.of returns.
			return new HashMap<String, String>(Map.of("FA_SCREEN_NAME", "お問い合わせ", "FA_SCREEN_CLASS", "faq_inquiry"));
		}

/**
 * Application context captured in onCreateView and used later by the inquiry dialog's positive
 * callback to get ErrorTracker.
 */
private Context context;

	    @Override
	    public View onCreateView(
	            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        // This needs an attached activity; the value feeds the fade animation in initViews.
	        mViewAnimAlphaDuration = getActivity().getApplicationContext().getResources().getInteger(R.integer.anim_duration_middle);
	        context = getWeatherActivity().getApplicationContext();
	        return inflater.inflate(R.layout.fragment_faq_contact, container, false);
	    }

		@Override
		public void onStart() {
			super.onStart();

			final RecruitWeatherBaseActivity activity = getWeatherActivity();

			// Clears contents left from an earlier start, because initViews inflates them into
			// this parent again on every onStart.
			if(mParentLinearLayout != null) mParentLinearLayout.removeAllViews();

			try {
				activity.setupActionBar(getString(R.string.header_title_faq_inquiry));
				mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Reset so a flag left set elsewhere does not block taps on this screen.
				Exclusive.mOnClickExclusiveInfoFlag = false;
			} catch (OutOfMemoryError e) {
				showOutOfMemoryErrorFinishDialog(TAG);
			} catch (Exception e) {
				// Only exceptions not classified as out-of-memory stop onStart here. An
				// OutOfMemoryError, or an exception the check classifies as memory-related, still
				// falls through to initViews.
				if (!isOutOfMemoryError(e)) {
					showFinishErrorMessage(TAG, getString(R.string.popup_common_error_other_text));
					return;
				}
			}
			
			initViews();
			
			mRunnableOnCreate = new Runnable() {
				@Override
				public void run() {
				}
			};
			mHandlerOnCreate.postDelayed(mRunnableOnCreate, DELAY_TIME_ON_CREATE);
		}

	private void initViews() {
		try {
			mParentLinearLayout = (LinearLayout) getView().findViewById(R.id.faq_contact_parent);
			// Inflating with mParentLinearLayout as root attaches the contents to it and returns
			// the parent itself, so the lookups below search the whole parent.
			mBaseLinearLayout = (LinearLayout) mInflater.inflate(R.layout.fragment_faq_contact_contents, mParentLinearLayout);

			GoogleTrackerAccesser.trackPageGA(getWeatherActivity(), "faq_inquiry");
			GoogleTrackerAccesser.trackEventGA(getWeatherActivity(), "faq_inquiry", "display", null, null);

			// Both entries route to onClick, which tells them apart by view id.
			mBaseLinearLayout.findViewById(R.id.faq).setOnClickListener(this);
			mBaseLinearLayout.findViewById(R.id.contact).setOnClickListener(this);

			AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(mViewAnimAlphaDuration);
			mBaseLinearLayout.startAnimation(alpha);

		} catch (OutOfMemoryError e) {
			showOutOfMemoryErrorFinishDialog(TAG);
		} catch (Exception e) {
			e.printStackTrace();
			showFinishErrorMessage(TAG, getString(isOutOfMemoryError(e) ? R.string.popup_out_of_memory_error_text : R.string.popup_common_error_other_text));
		}
	}
		
		@Override
		public void onTransitAnimationEnd() {
		}

		@Override
		public void onResume() {
			// Cleared on every resume, as in onStart, so taps are accepted again when returning to
			// this screen.
			Exclusive.mOnClickExclusiveInfoFlag = false;
			super.onResume();
		}
		
		@Override
		public void onPause() {
			// Dismissed so the inquiry dialog does not stay over the screen once the fragment
			// pauses.
			if(mInquiryDialog != null) mInquiryDialog.dismiss();
			super.onPause();
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onClick(View v) {
			// A tap is handled only when Exclusive holds no dialog fragment and the flag is clear;
			// otherwise it is dropped silently. The flag is set for the switch and cleared after
			// it, still inside the lock.
			synchronized (Exclusive.mOnClickExclusiveLock) {
				if (Exclusive.mDialogFragment == null) {
					if (Exclusive.mOnClickExclusiveInfoFlag == false) {
						Exclusive.mOnClickExclusiveInfoFlag = true;

						switch(v.getId()){
							case R.id.faq:
								GoogleTrackerAccesser.trackEventGA(getWeatherActivity(),
										"faq_inquiry",
										"faq_tapped", null, null);
								transitFragment(HelpBrowserFragment.newInstance());
								break;
							case R.id.contact:
								// The dialog is kept in mInquiryDialog so onPause can dismiss it.
								mInquiryDialog = CustomLayoutDialogFragment.newInstance(0, R.layout.popup_inquiry, R.id.popup_title,
										0, R.id.popup_submit, R.id.popup_help, R.id.popup_close, true, new CustomLayoutDialogFragment.CustomLayoutDialogListener() {
									@Override
									public void onPositive(int id, ApiResponsePopupsDataPopupsDto dtoPopup, PopupDto popupDto) {
										int id2 = PreferenceUtils.getUserId(getWeatherActivity());
										String versionName = CommonUtilities.getVersionName(getWeatherActivity());
										String model = Build.MODEL;
										String osVersion = Build.VERSION.RELEASE;
										// The user id is appended only when positive: with id 42
										// the tag ends ", 42)", while with 0 or less nothing is
										// added and the tag holds only version name, model and OS
										// release.
										String userId = id2 <= 0 ? "" : ", " + Integer.toString(id2);

										String text = "(" + versionName + ", " + model + ", " + osVersion + userId + ")";
										// The subject is the resource label plus this bracketed
										// tag, placed in a mailto URI for ACTION_SENDTO, so only
										// apps that handle mailto links match.
										Uri uri = Uri.parse("mailto:support@contact.example?subject=" + getString(R.string.label_app_settings_contact_subject) + " " + text);
										openNavigationDrawer(false);
										Intent i = new Intent(Intent.ACTION_SENDTO, uri);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra(Intent.EXTRA_TEXT, getString(R.string.template_inquiry));
										// If no app handles the intent, the exception is printed,
										// and the tracking and ErrorTracker call below still run.
										try {
											startActivity(i);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
										GoogleTrackerAccesser.trackEventGA(getWeatherActivity(),
												"faq_inquiry",
												"popup_inquiry_tapped", null, null);
										ErrorTracker errorTracker = ErrorTracker.getInstance(context);
										errorTracker.trackUnlockedCoordinates();
									}

									@Override
									public void onNegative(int id, ApiResponsePopupsDataPopupsDto dtoPopup, PopupDto popupDto) {
										GoogleTrackerAccesser.trackEventGA(getWeatherActivity(),
												"faq_inquiry",
												"popup_faq_tapped", null, null);
										// Opens the help browser at the frequently-asked anchor
										// taken from resources.
										transitFragment(HelpBrowserFragment.newInstance(getString(R.string.app_help_anchor_frequent)));
									}

									@Override
									public void onCancel(int id) {
										GoogleTrackerAccesser.trackEventGA(getWeatherActivity(),
												"faq_inquiry",
												"popup_cancel_tapped", null, null);
									}

									@Override
									public void onCreateViews(Dialog dialog) {
									}
								});
								mInquiryDialog.show(this);
								GoogleTrackerAccesser.trackEventGA(getWeatherActivity(),
										"faq_inquiry",
										"inquiry_tapped", null, null);
								break;
						}
						Exclusive.mOnClickExclusiveInfoFlag = false;
					}
				}
			}
		}
		

		
		@Override
		public void finish() {
			// Cancels the empty runnable posted in onStart and clears the reference, so calling
			// finish again does nothing here.
			if(mRunnableOnCreate != null) {
				mHandlerOnCreate.removeCallbacks(mRunnableOnCreate);
				mRunnableOnCreate = null;
			}
		}

		@Override
		public void onDestroyView() {
			// Drops the inflater and view references, which onStart and initViews set again on the
			// next start.
			mInflater = null;
			
			mParentLinearLayout = null;

			mBaseLinearLayout = null;

			super.onDestroyView();
			System.gc();
		}

}
