package jp.co.solnevan.mtl.osharetenki.ui;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The display mode of a screen, kept across recreation; listeners hear when it changes.
 */
public class ViewMode {

	public interface ModeChangeListener {
		void onViewModeChanged(int newMode);
	}

	private static final String BUNDLE_KEY = "view-mode";

	private final ArrayList<ModeChangeListener> mListeners = new ArrayList<ModeChangeListener>();
	private int mMode = 0;

	/** Adds a listener once; adding it again has no effect. */
	public void addListener(ModeChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** Restores the saved mode and tells the listeners when it differs. */
	public void handleRestore(Bundle inState) {
		int mode = inState.getInt(BUNDLE_KEY, mMode);
		if (mode != mMode) {
			mMode = mode;
			for (ModeChangeListener listener : new ArrayList<ModeChangeListener>(mListeners)) {
				listener.onViewModeChanged(mode);
			}
		}
	}

	public void handleSaveInstanceState(Bundle outState) {
		outState.putInt(BUNDLE_KEY, mMode);
	}
}
