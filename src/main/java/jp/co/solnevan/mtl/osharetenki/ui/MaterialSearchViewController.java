package jp.co.solnevan.mtl.osharetenki.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.widget.HistoryListAdapter;

/**
 * The search bar of the area screens: the actionbar_searchview header (in tool_bar_layout) with
 * its query field, and the search_suggestion_list overlay (in search_suggestion_parent) listing
 * the saved search words that contain the typed text. A search, typed or picked, goes to
 * OnePaneController.executeSearch. The voice button asks the recognizer with request code 20000,
 * whose result OnePaneController passes back to onSearchPerformed.
 */
public class MaterialSearchViewController implements TextWatcher, TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** showSearchActionBar: hide the search bar. */
	private static final int SEARCH_VIEW_STATE_GONE = 0;
	/** showSearchActionBar: show the search bar. */
	private static final int SEARCH_VIEW_STATE_VISIBLE = 1;

	private static final String EXTRA_VISIBLE = "search-view-visible";
	private static final String EXTRA_QUERY = "search-view-query";

	private final RecruitWeatherBaseActivity mActivity;
	private final OnePaneController mController;
	private final View mSearchBar;
	private final EditText mQueryText;
	private final View mVoiceButton;
	private final View mSuggestionParent;
	private final ArrayList<String> mSuggestions = new ArrayList<String>();
	private final HistoryListAdapter mAdapter;
	private boolean mVisible;

	public MaterialSearchViewController(RecruitWeatherBaseActivity activity, OnePaneController controller,
			Bundle savedState, View container) {
		mActivity = activity;
		mController = controller;
		mSearchBar = container.findViewById(R.id.search_actionbar);
		mQueryText = (EditText) container.findViewById(R.id.search_actionbar_query_text);
		mVoiceButton = container.findViewById(R.id.search_actionbar_voice_button);
		mSuggestionParent = container.findViewById(R.id.search_suggestion_parent);

		mQueryText.addTextChangedListener(this);
		mQueryText.setOnEditorActionListener(this);
		container.findViewById(R.id.search_actionbar_back_button).setOnClickListener(this);
		// The voice button shows only when a speech recognizer is installed.
		if (activity.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty()) {
			mVoiceButton.setVisibility(View.GONE);
		} else {
			mVoiceButton.setOnClickListener(this);
		}

		mAdapter = new HistoryListAdapter(activity, R.layout.historylist_item, mSuggestions);
		ListView list = (ListView) container.findViewById(R.id.search_suggestion_list_view);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);

		if (savedState != null && savedState.getBoolean(EXTRA_VISIBLE)) {
			mQueryText.setText(savedState.getString(EXTRA_QUERY));
			showSearchActionBar(SEARCH_VIEW_STATE_VISIBLE);
		} else {
			showSearchActionBar(SEARCH_VIEW_STATE_GONE);
		}
	}

	/**
	 * 1 shows the bar with the keyboard and the suggestions, 0 hides them.
	 */
	public void showSearchActionBar(int state) {
		mVisible = state == SEARCH_VIEW_STATE_VISIBLE;
		int visibility = mVisible ? View.VISIBLE : View.GONE;
		mSearchBar.setVisibility(visibility);
		mSuggestionParent.setVisibility(visibility);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mVisible) {
			notifyDataSetChanged();
			mQueryText.requestFocus();
			imm.showSoftInput(mQueryText, 0);
		} else {
			imm.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);
		}
	}

	/** Shows the query in the field and runs the search. */
	public void onSearchPerformed(String query) {
		query = query.trim();
		mQueryText.setText(query);
		mQueryText.setSelection(query.length());
		mController.executeSearch(query);
	}

	/** Back closes an open search bar; returns true when it did. */
	public boolean handleBackPress() {
		if (!mVisible) {
			return false;
		}
		showSearchActionBar(SEARCH_VIEW_STATE_GONE);
		return true;
	}

	public void saveState(Bundle outState) {
		outState.putBoolean(EXTRA_VISIBLE, mVisible);
		outState.putString(EXTRA_QUERY, mQueryText.getText().toString());
	}

	/** Reloads the suggestions: the saved search words containing the typed text. */
	public void notifyDataSetChanged() {
		String typed = mQueryText.getText().toString().trim();
		mSuggestions.clear();
		for (String word : Store.loadHistoryList(mActivity)) {
			if (word.contains(typed)) {
				mSuggestions.add(word);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onDestroy() {
		mQueryText.removeTextChangedListener(this);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mQueryText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mVoiceButton) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			mActivity.startActivityForResult(intent, 20000);
		} else {
			showSearchActionBar(SEARCH_VIEW_STATE_GONE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search key of the keyboard, or Enter, runs the search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			onSearchPerformed(v.getText().toString());
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onSearchPerformed(mSuggestions.get(position));
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mVisible) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
