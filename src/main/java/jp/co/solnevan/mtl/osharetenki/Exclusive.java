package jp.co.solnevan.mtl.osharetenki;

import android.app.DialogFragment;

import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.ShareSendDialogFragment;

/**
 * App-wide exclusion state: the click guards of each screen, the open custom dialog and the popup
 * flag.
 */
public class Exclusive {

	/** Lock for the click guards below. */
	public static final Object mOnClickExclusiveLock = new Object();
	/** Lock for mDialogFragment. */
	public static final Object mDialogLock = new Object();

	/** The custom dialog that is open, or null. Only one is shown at a time. */
	public static CustomDialogFragment mDialogFragment;
	/** The share menu that is open, or null. */
	public static ShareSendDialogFragment mShareDialogFragment;

	/** True while any popup dialog is shown. */
	public static boolean displayingAnyPopup = false;
	/** hashCode of the popup dialog created last. */
	public static int mTempHashCode;
	/** True while a fragment transition is pending. */
	public static boolean fragmentTransitioning = false;

	// Click guards per screen: set while a tap is handled, so a second tap is ignored.
	public static boolean mOnClickExclusiveMainFlag = false;
	public static boolean mOnClickExclusiveDrawerFlag = false;
	public static boolean mOnClickExclusiveInfoFlag = false;
	public static boolean mOnClickExclusiveLanguageFlag = false;
	public static boolean mOnClickExclusivePushFlag = false;
	public static boolean mOnClickExclusiveSearchAreaDetailFlag = false;
	public static boolean mOnClickExclusiveSelectAreaFlag = false;
	public static boolean mOnClickExclusiveShareFlag = false;

	/** Releases every click guard. */
	public static void initExclusiveFlags() {
		mOnClickExclusiveMainFlag = false;
		mOnClickExclusiveDrawerFlag = false;
		mOnClickExclusiveInfoFlag = false;
		mOnClickExclusiveLanguageFlag = false;
		mOnClickExclusivePushFlag = false;
		mOnClickExclusiveSearchAreaDetailFlag = false;
		mOnClickExclusiveSelectAreaFlag = false;
		mOnClickExclusiveShareFlag = false;
	}

	/**
	 * Called when a popup dialog is dismissed. The popup flag is cleared only when it is the dialog
	 * created last, so dismissing an older one does not hide that another is still shown.
	 */
	public static void initDisplayingAnyPopup(DialogFragment dialog) {
		if (dialog != null && dialog.hashCode() == mTempHashCode) {
			displayingAnyPopup = false;
		}
	}
}
