/*
 * Drives the search bar of a single-pane activity and passes its lifecycle events along. onCreate
 * builds a MaterialSearchViewController and registers this object with the ViewMode. Back presses,
 * state saving and teardown are then forwarded to those two objects. A query can come from the
 * menu search item, a voice recognition result or executeSearch. The search bar is updated first,
 * and the query is then handed to the ExecuteSearchListener. Most methods do nothing until
 * onCreate has run or after onDestroy, because they check the controller and listener for null.
 */
package jp.co.solnevan.mtl.osharetenki.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

public final class OnePaneController implements ViewMode.ModeChangeListener {
    private final Context mContext;
    private final ViewMode mViewMode;
    private final RecruitWeatherBaseActivity mActivity;
    private final FragmentManager mFragmentManager;
    private MaterialSearchViewController mSearchViewController;
    private ExecuteSearchListener mListener;

    public OnePaneController(RecruitWeatherBaseActivity activity, ViewMode viewModeListener) {
        mActivity = activity;
        mFragmentManager = activity.getFragmentManager();
        mViewMode = viewModeListener;

        mContext = activity.getApplicationContext();
    }

    public void onCreate(Bundle savedState,
                         View container,
                         ExecuteSearchListener listener) {
        // The controller is built here rather than in the constructor, so guarded calls made
        // before onCreate are no-ops.
        mSearchViewController = new MaterialSearchViewController(mActivity, this, savedState, container);
        mViewMode.addListener(this);

        // ViewMode state is restored only when the activity is being recreated.
        if (savedState != null) {
            mViewMode.handleRestore(savedState);
        }

        mListener = listener;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 20000 is the request code of the voice recognition request
        if (requestCode == 20000 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> results = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition candidate is used, and an empty result list is ignored.
            if (!results.isEmpty() && mSearchViewController != null) {
                mSearchViewController.onSearchPerformed(results.get(0));
            }
        }
    }

    /**
     * Returns true if the Options Menu was handled by this class.
     *
     * @param item The MenuItem selected.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is reported as handled even when the controller is null, so the menu
        // event is still consumed.
        if (item.getItemId() == R.id.menu_search_area) {
            if (mSearchViewController != null) {
                mSearchViewController.showSearchActionBar(1);
            }
            return true;
        }
        return false;
    }

    public final boolean onBackPressed() {
        // This dereferences the controller directly, so it needs onCreate to have run and
        // onDestroy not yet.
        return mSearchViewController.handleBackPress();
    }

    public void onSaveInstanceState(Bundle outState) {
        // ViewMode and the search controller write their state into the same bundle.
        if (mViewMode != null) {
            mViewMode.handleSaveInstanceState(outState);
        }
        if (mSearchViewController != null) {
            mSearchViewController.saveState(outState);
        }
    }

    /**
     * Mode changes need no reaction here.
     */
    @Override
    public void onViewModeChanged(int newMode) {
    }

    public boolean shouldShowSearchBarByDefault(int mode) {
        return mode == 3;
    }

    public void executeSearch(String query) {
        // Update the UI to immediate respond to this search query
        if (mSearchViewController != null) {
            mSearchViewController.showSearchActionBar(0);
        }
        // Then hand the search query to the listener
        if (mListener != null) {
            mListener.onExecuteSearch(query);
        }
    }

    public void notifyDataSetChanged() {
        if (mSearchViewController != null) {
            mSearchViewController.notifyDataSetChanged();
        }
    }

    public void onDestroy() {
        // After this, executeSearch reaches no listener, and the guarded controller calls do
        // nothing.
        mListener = null;
        if (mSearchViewController != null) {
            mSearchViewController.onDestroy();
        }
        mSearchViewController = null;
    }

    public interface ExecuteSearchListener {
        void onExecuteSearch(String query);
    }

}
