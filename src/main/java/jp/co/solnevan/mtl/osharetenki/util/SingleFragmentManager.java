/*
 * Shows one fragment at a time in a single container and mirrors the FragmentManager back stack in
 * its own list, pairing each fragment with the request code it was pushed with. A transit method
 * appends to the list and commits a replace that is added to the back stack. popBackStack marks
 * the coming change as PREV. When the manager reports that change, onBackStackChanged trims the
 * list, and onFragmentBack hands any result stored by setResult to the fragment below. The action
 * field is a one-shot flag linking each call to the next back-stack callback.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * FragmentManagerをラップする複数のフラグメントを一つのコンテナに入れるFragmentManager
 */
public class SingleFragmentManager implements FragmentManager.OnBackStackChangedListener {

	private static final String TAG = SingleFragmentManager.class.getSimpleName();

	//NOTE 外部から与えられる
	private int resourceId;
	//NOTE フラグメント管理
	private FragmentManager manager;
	//NOTE backstackの状態を取得して利用
	private List<FragmentInfo> stack;

	public SingleFragmentManager(FragmentManager fm, int resourceId) {
		this.manager = fm;
		this.resourceId = resourceId;
		stack = new ArrayList<FragmentInfo>();
		// Every back-stack change, including ones made directly on the manager, reaches
		// onBackStackChanged.
		fm.addOnBackStackChangedListener(this);
	}

	/**
	 * 現在のフラグメントを取得する
	 * 
	 * @return
	 */
	public Fragment getCurrentFragment() {
		if (stack.isEmpty()) {
			return null;
		}
		return stack.get(stack.size() - 1).fragment;
	}

	/**
	 * フラグメントを遷移する
	 * 
	 * @param fragment
	 */
	public void transitFragment(Fragment fragment) {
		transitFragmentForResult(fragment, NO_REQUEST_CODE, true);
	}

	/**
	 * フラグメントを遷移する
	 * 
	 * @param fragment
	 * @param isAnimation アニメーションありにするか？
	 */
	public void transitFragment(Fragment fragment, boolean isAnimation) {
		transitFragmentForResult(fragment, NO_REQUEST_CODE, isAnimation);
	}

	/**
	 * フラグメントを遷移する。遷移先から onFragmentResult を受け取れる
	 * 
	 * @param fragment
	 * @param requestCode
	 */
	public void transitFragmentForResult(Fragment fragment, int requestCode) {
		transitFragmentForResult(fragment, requestCode, true);
	}

	/**
	 * フラグメントを遷移する。遷移先から onFragmentResult を受け取れる
	 * 
	 * @param fragment
	 * @param requestCode
	 * @param isAnimation アニメーションありにするか？
	 */
	private void transitFragmentForResult(Fragment fragment, int requestCode, boolean isAnimation) {
		//遷移しようとしているフラグメントが既にスタックにあるなら遷移しない
		if (hasStackedSameFragment(fragment)) {
			return;
		}
		
		//NOTE 次の画面へ遷移
		action = Action.NEXT;
		//NOTE スタックに積む
		FragmentInfo info = new FragmentInfo(fragment, requestCode);
		// The list is updated at once, but commit only schedules the replace, so
		// getCurrentFragment can return the new fragment before it is attached.
		stack.add(info);

		//NOTE FragmentTransactionの設定を行う
		FragmentTransaction transaction = manager.beginTransaction();
		if(isAnimation) {
			transaction.setCustomAnimations(R.animator.fragment_fadein, R.animator.fragment_fadeout, R.animator.fragment_fadein, R.animator.fragment_fadeout);
		}
		// Any value other than the NO_REQUEST_CODE sentinel, including 0, asks for a result.
		// Storing it in the arguments lets resetFragmentInfo recover it.
		if (requestCode != NO_REQUEST_CODE) {
			//NOTE リクエストコードがある場合はBundleに設定する
			Bundle arguments = fragment.getArguments();
			if (arguments == null) {
				arguments = new Bundle();
				arguments.putInt("requestCode", requestCode);
				fragment.setArguments(arguments);
			} else {
				arguments.putInt("requestCode", requestCode);
			}
		}
		//NOTE フラグメントの置き換え
		transaction.replace(resourceId, fragment, fragment.getClass().getSimpleName());
		//NOTE 戻るスタックにフラグメント名を設定する
		transaction.addToBackStack(fragment.getClass().getSimpleName());
		transaction.commit();
	}
	
	/**
	 * フラグメントマネージャから戻る状態を取得してフラグメント情報を更新する
	 */
	public void resetFragmentInfo() {
		if (stack == null || manager == null) {
			return;
		}

		//一度スタックを破棄して、改めて設定しなおす
		stack.clear();
		
		// Entries are read bottom to top so the list order matches the back stack. An entry whose
		// tag finds no fragment is skipped.
		int backStackEntryCount = manager.getBackStackEntryCount();
		for (int i = 0; i < backStackEntryCount; i++) {
			FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(i);
			Fragment fragment = manager.findFragmentByTag(backStackEntry.getName());
			if (fragment != null) {
				action = Action.NEXT;
				Bundle arguments = fragment.getArguments();
				int requestCode = NO_REQUEST_CODE;
				if (arguments != null) {
					requestCode = arguments.getInt("requestCode", NO_REQUEST_CODE);
				}
				FragmentInfo info = new FragmentInfo(fragment, requestCode);
				stack.add(info);
			}
		}
	}

	/**
	 * 遷移しようとしているフラグメントが既に積まれているかチェックする
	 * 
	 * @param fragment
	 * @return
	 */
	private boolean hasStackedSameFragment(Fragment fragment) {
		// Matching is by simple class name, so a new instance of a class already in the list is
		// refused even with different arguments.
		String name = fragment.getClass().getSimpleName();
		for (FragmentInfo stackedFragment : stack) {
			if (stackedFragment.fragment.getClass().getSimpleName().equals(name)) {
				return true;
			}
		}

		// スタックに含まれていない
		return false;
	}

	/* (非 Javadoc)
	 * @see android.app.FragmentManager#popBackStack()
	 */
	public boolean popBackStack() {
		// With one or no entries nothing is popped and false is returned, so the bottom fragment
		// stays.
		if (manager.getBackStackEntryCount() <= 1) {
			return false;
		}
		//NOTE 前の画面へ
		action = Action.PREV;
		manager.popBackStack();
		return true;
	}

	/**
	 * トップフラグメントまで戻る
	 */
	public int popBackStackMain() {
		int count = manager.getBackStackEntryCount();
		if (count <= 1) {
			return count;
		}

		FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(0);
		if (entry != null) {
			// Flags 0 pops everything above the first entry and keeps that entry. NEXT makes the
			// coming back-stack change skip trimming and result delivery.
			manager.popBackStack(entry.getId(), 0);
		}
		Fragment fragment = stack.get(0).fragment;
		stack.clear();
		action = Action.NEXT;
		FragmentInfo info = new FragmentInfo(fragment, NO_REQUEST_CODE);
		stack.add(info);
		// popBackStack is asynchronous, so the resulting count is taken from stack.
		return stack.size();
	}
	
	/**
	 * 同期でスタックしているフラグメントをすべて削除
	 */
	public void popBackStackImmediateAll() {
		/**
		 * 一旦アニメーションさせて先頭スタックのフラグメントを削除する
		 * （アニメーションさせないとActionBarのロゴのフェードインアウトがアニメーションしない）
		 */
		manager.popBackStack();
		/**
		 * このフラグメントを元に残りのスタックを同期で削除する
		 */
		if (manager.getBackStackEntryCount() > 0) {
			// The first pop is only scheduled, so the count still includes it. Popping inclusively
			// by the bottom entry's name and then executing pending transactions empties the back
			// stack before returning. No result is delivered.
			manager.popBackStack(manager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		manager.executePendingTransactions();
		stack.clear();
	}

	/* (非 Javadoc)
	 * @see android.app.FragmentManager.OnBackStackChangedListener#onBackStackChanged()
	 */
	@Override
	public void onBackStackChanged() {
		// The action is consumed once and reset to NONE. Pops queued together run as one
		// back-stack change, so PREV first drops the entries the manager no longer holds.
		Action action = this.action;
		this.action = Action.NONE;
		switch (action) {
		case NONE:
			//NOTE 処理なし
			break;
		case NEXT:
			//NOTE 処理なし
			break;
		case PREV:
			//NOTE フラグメントから返ってきた
			while (stack.size() > manager.getBackStackEntryCount() + 1) {
				stack.remove(stack.size() - 1);
			}
			onFragmentBack();
			break;
		}
	}

	/**
	 * 前のフラグメントに戻った
	 */
	private void onFragmentBack() {
		int count = stack.size();
		if (count == 0) {
			//NOTE 無いはずはないが保険
			return;
		} else if (count >= 2) {
			//NOTE フラグメントを取得する
			FragmentInfo returnFragment = stack.get(count - 1);
			FragmentInfo callerFragment = stack.get(count - 2);

			// The stored result is cleared whether or not it is delivered. It goes out only if the
			// popped fragment had a request code and the one below implements
			// FragmentResultListener.
			int resultCode = this.resultCode;
			Intent resultData = this.resultData;
			//NOTE 一応消しとく
			this.resultCode = NO_REQUEST_CODE;
			this.resultData = null;

			//NOTE スタックから削除
			stack.remove(count - 1);
			
			//NOTE リクエストコードがあるなら返す
			if (returnFragment.requestCode != NO_REQUEST_CODE
				&& callerFragment.fragment instanceof FragmentResultListener) {
				((FragmentResultListener)callerFragment.fragment).onFragmentResult(
						returnFragment.requestCode, resultCode, resultData);
			}
		} else {
			resultCode = NO_REQUEST_CODE;
			resultData = null;

			//NOTE スタックから削除
			stack.remove(count - 1);
		}

	}

	private static final int NO_REQUEST_CODE = -123456;

	/**
	 * フラグメント間アクション用Enum
	 */
	private enum Action {
		NONE,//NOTE アクションなし
		NEXT,//NOTE 次へ遷移
		PREV,//NOTE 前へ戻る
	}

	static class FragmentInfo {
		final Fragment fragment;
		final int requestCode;
		FragmentInfo(Fragment fragment, int requestCode) {
			this.fragment = fragment;
			this.requestCode = requestCode;
		}
	}

	public interface FragmentResultListener {
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * フラグメントに結果を返す
	 * 
	 * @param resultCode
	 * @param data
	 */
	public void setResult(int resultCode, Intent data) {
		// This must be called before popBackStack, because the result is read when the resulting
		// back-stack change arrives.
		this.resultCode = resultCode;
		this.resultData = data;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getResultData() {
		return resultData;
	}

	//フラグメント間でやり取りする値
	private Action action = Action.NONE;
	private int resultCode;
	private Intent resultData;
}
