/*
 * Extends the appcompat drawer toggle so that each time the drawer finishes opening or closing, a
 * registered listener, the drawer fragment, the options menu and two static flags are updated. The
 * open flag and the moving flag are static, so isDrawerOpen can be asked without an instance and
 * reflects whichever toggle last received drawer events. Callers construct the toggle, then attach
 * the listener and fragment through the setters. clear drops both references so later events
 * notify neither of them.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.adapter.TimeLineListAdapter;
import jp.co.solnevan.mtl.osharetenki.fragment.MainDrawerFragment;

/**
 * ドロワーの開閉状態をListenerとFragmentへ通知する
 */
public class ActionBarDrawerToggleEx extends ActionBarDrawerToggle {
    /** LOG TAG. */
    private static final String TAG = ActionBarDrawerToggleEx.class.getSimpleName();

    /** Application Context */
    private Context mContext;

    /** Activity */
    private Activity mActivity;

    /** ドロワーの開閉状態を通知するListener */
    private DrawerToggleListener mListener;

    /** MainDrawerFragment */
    private MainDrawerFragment mDrawerFragment;

    /** ドロワーが開いているかの判断フラグ */
    private static boolean mIsDrawerOpened = false;

    /** ドロワーの移動中と判定 */
    private static boolean mIsDrawerMoving = false;

    /**
     * ドロワーの開閉フラグ
     *
     * @return ドロワーの移動中、またはドロワーが開いている場合はtrue
     */
    public static boolean isDrawerOpen() {
        // True while a drag or settle is in progress as well as once fully open, so callers treat
        // a half-open drawer as open.
        return mIsDrawerMoving || mIsDrawerOpened;
    }

    /**
     * Only the two callback targets are dropped; the static open and moving flags keep their last
     * values.
     */
    public void clear(){
        mListener = null;
        mDrawerFragment = null;
    }

    /**
     * コンストラクタ
     *
     * @param activity Fragmentが属するActivity
     * @param drawerLayout ドロワーの親View
     * @param openDrawerContentDescRes ドロワーが開く時の説明文
     * @param closeDrawerContentDescRes ドロワーが閉じる時の説明文
     */
    public ActionBarDrawerToggleEx(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        // The activity is kept because the options menu is rebuilt through it on every open and
        // close.
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * コンストラクタ
     *
     * @param activity Fragmentが属するActivity
     * @param drawerLayout ドロワーの親View
     * @param toolbar ツールバー
     * @param openDrawerContentDescRes ドロワーが開く時の説明文
     * @param closeDrawerContentDescRes ドロワーが閉じる時の説明文
     */
    public ActionBarDrawerToggleEx(Activity activity, DrawerLayout drawerLayout,
            Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes){
        // Same as the other constructor except that the base class is bound to the given toolbar.
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * ドロワーの開閉状態を通知するlistenerをセット
     *
     * @param listener ドロワーの開閉状態を通知するlistener
     */
    public void setDrawerToggleListener(DrawerToggleListener listener) {
        mListener = listener;
    }

    /**
     * ドロワーのfragment
     *
     * @param fragment ドロワーのfragment
     */
    public void setDrawerFragment(MainDrawerFragment fragment) {
        mDrawerFragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The adapter's static suppression flag is set when the drawer opens; nothing in this
        // class sets it back on close.
        TimeLineListAdapter.setNotNotifyDataSetChanged(true);
        // Clears the shared exclusion flag held by Exclusive; the close path does the same.
        Exclusive.mOnClickExclusiveMainFlag = false;
        if (null != mListener) {
            mListener.onDrawerToggle(true);
        }
        // Set before the menu is invalidated so that menu code calling isDrawerOpen during the
        // rebuild already sees the drawer as open.
        mIsDrawerOpened = true;
        ActivityCompat.invalidateOptionsMenu(mActivity);
        if (mDrawerFragment != null) {
            // The fragment is told last, after the listener and the menu.
            mDrawerFragment.onDrawerOpened();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Only defers to the base class, which moves the drawer indicator with the slide offset.
        super.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        Exclusive.mOnClickExclusiveMainFlag = false;
        if (null != mListener) {
            mListener.onDrawerToggle(false);
        }
        // Cleared before the menu rebuild for the same reason as in onDrawerOpened.
        mIsDrawerOpened = false;
        ActivityCompat.invalidateOptionsMenu(mActivity);
        if (mDrawerFragment != null) {
            mDrawerFragment.onDrawerClosed();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // STATE_IDLE is 0, STATE_DRAGGING 1 and STATE_SETTLING 2, so any non-idle state counts as
        // moving; e.g. a finger drag sets the flag true and the idle state after settling sets it
        // false.
        mIsDrawerMoving = newState >= DrawerLayout.STATE_DRAGGING;
        super.onDrawerStateChanged(newState);
    }

    /**
     * ドロワーの開閉状態を通知するlistener
     */
    public interface DrawerToggleListener {
        /**
         * ドロワーの開閉状態を通知
         * @param drawerOpened ドロワーが開いている時にtrue
         */
        void onDrawerToggle(boolean drawerOpened);
    }
}
