/*
 * Static helpers with no instance state, covering several areas. Runtime permissions are checked
 * and requested under fixed request codes, and views are torn down and given click listeners.
 * Dates are handled as strings anchored on JST, and weekday bitmasks and rain-probability values
 * become labels. Installed packages, accounts, storage, memory and network are queried, bitmaps
 * are decoded or given a drop shadow, NumberPickers are restyled by reflection, and exact alarms
 * are scheduled. Stored settings are read and written only through PreferenceUtils:
 * permission-asked flags, server time, temperature unit, language and the birthday behind the
 * horoscope helpers. saveSign and getStringOfSign turn a slash-separated birthday into a key for
 * getSign, whose sign name then feeds getSignNumber and getFortuneGAString.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;
import jp.co.solnevan.mtl.osharetenki.lib.BaseLocationSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.LocationClientSearcher;
import jp.co.solnevan.mtl.osharetenki.lib.LocationManagerSearcher;
import jp.dm.extension.utils.DeployUtils;

import calvizo.core.util.DisplayUtil;

/**
 * 共通関数詰め合わせクラス.
 */
public final class CommonUtilities {
	/**
	 * Log tag used by removeViewSelf; it is taken from the class name, so it follows a rename of
	 * the class.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = CommonUtilities.class.getSimpleName();
	// basic authentication
	private static final boolean basic_auth_mode = true;
	private static final String BASIC_AUTH_HOST = "auth-host.example";
	private static final int BASIC_AUTH_PORT = 80;

	// 物理メモリ使用率最大値　低メモリ端末用で、40～60とかにすることを推奨。
	private static final int MAX_MEMORY_USE_PERCENT_01 = 100;
	// 物理メモリ使用率最大値　一般用
	private static final int MAX_MEMORY_USE_PERCENT_02 = 80;

	// ドロップシャドウの作成用定数達
	private static final int DROP_SHADOW_BITMAP_ADD_WIDTH = 20;
	/**
	 * The destination bitmap in getDropShadowBitmap is this many pixels wider and taller than the
	 * source; since the source is drawn at 0,0 the extra room lies on the right and bottom edges.
	 */
	private static final int DROP_SHADOW_BITMAP_ADD_HEIGHT = 20;
	/**
	 * Blur radius handed to BlurMaskFilter when the alpha mask is extracted; a larger value
	 * spreads the shadow further.
	 */
	private static final int DROP_SHADOW_MASK_RADIUS = 20;
	/**
	 * Colour passed to drawColor with PorterDuff CLEAR, which ignores the colour and empties every
	 * pixel.
	 */
	private static final int DROP_SHADOW_DEFAULT_COLOR = 0;
	/**
	 * ARGB colour of the shadow: alpha 0xA8 (168 of 255) over black, applied to the alpha-only
	 * bitmap through the paint.
	 */
	private static final int DROP_SHADOW_ALPHA_COLOR = 0xA8000000;
	/**
	 * The shadow is drawn this far left of the source; together with the Y offset it is placed up
	 * and to the left rather than below.
	 */
	private static final int DROP_SHADOW_ALPHA_OFFSET_X = -15;
	private static final int DROP_SHADOW_ALPHA_OFFSET_Y = -15;

	/**
	 * Every member is static, so instances hold nothing; the class is final and is used without
	 * constructing it.
	 */
	public CommonUtilities() {}

	/** リクエストコード(First Time ) */
	public static final int REQUEST_CODE_FIRST_TIME = 1;

	/** リクエストコード(アカウント情報) */
	public static final int REQUEST_CODE_ACCOUNTS = 2;

	/** リクエストコード(位置情報) */
	public static final int REQUEST_CODE_LOCATION = 3;

	/** リクエストコード(ストレージ) */
	public static final int REQUEST_CODE_STORAGE = 4;

	/** GMT+09:00のオフセット(1時間=3600000ms) */
	public static final int MILLIS_DIFFERENCE_GMT0900 = 9 * 3600 * 1000;

	/** 1日あたりのミリ秒 */
	public static final int MILLIS_OF_ONE_DAY = 24 * 3600 * 1000;

	/** Accounts関連権限格納配列 */
	private static final String[] PERMISSIONS_ACCOUNTS = {
			Manifest.permission.GET_ACCOUNTS
	};

	/** 位置情報権限格納配列 */
	private static final String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	/** ストレージ権限格納配列 */
	private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * accountsパーミッションチェック.
	 * @param context コンテキスト
	 * @return true:許可済み
	 */
	public static boolean hasAccountsPermissions(Context context) {
		// Delegates to hasPermissions with the single GET_ACCOUNTS entry, so the answer is true
		// only when that one permission is granted.
		return hasPermissions(context, PERMISSIONS_ACCOUNTS);
	}

	/**
	 * 位置情報パーミッションチェック.
	 * @param context コンテキスト
	 * @return true:許可済み
	 */
	public static boolean hasLocationPermissions(Context context) {
		// Same pattern with ACCESS_FINE_LOCATION alone; coarse location is not checked.
		return hasPermissions(context, PERMISSIONS_LOCATION);
	}

	/**
	 * ストレージパーミッションチェック.
	 * @param context コンテキスト
	 * @return true:許可済み
	 */
	public static boolean hasStoragePermissions(Context context) {
		// Same pattern with WRITE_EXTERNAL_STORAGE alone.
		return hasPermissions(context, PERMISSIONS_STORAGE);
	}

	/**
	 * パーミッションチェック.
	 * @param context コンテキスト
	 * @param permissions パーミッション配列
	 * @return true:許可済み
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		// Stops at the first permission that is not granted; an empty array yields true because
		// the loop body never runs.
		for (String permission : permissions) {
			int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * accountsパーミッション拒否時の状態で，設定画面の設定を促す必要があるかどうか.<br>
	 * 一度パーミッション許可ダイアログを表示し(requestPermission()呼び出し)，　
	 * [不許可]選択後，[次回から表示しない]がチェックされている場合のみtrue
	 * @param activity アクティビティ
	 * @return true:設定促しが必要
	 */
	public static boolean needsSettingsAccountsPermissions(Activity activity) {
		// Both conditions must hold: the flag read through PreferenceUtils says a request was made
		// before, and the system no longer wants a rationale. Without the flag, a permission that
		// was never asked for would also report no rationale and be treated as permanently denied.
		if (PreferenceUtils.isRequestAccountsPermissionsAfterFirstTime(activity.getApplicationContext())) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
				// 権限リクエストしたことがある かつ ダイアログの「次回から表示しない」にチェックがあるとき
				return true;
			}
		}
		return false;
	}

	/**
	 * 位置情報パーミッション拒否時の状態で，設定画面の設定を促す必要があるかどうか.<br>
	 * 一度パーミッション許可ダイアログを表示し(requestPermission()呼び出し)，　
	 * [不許可]選択後，[次回から表示しない]がチェックされている場合のみtrue
	 * @param activity アクティビティ
	 * @return true:設定促しが必要
	 */
	public static boolean needsSettingsLocationPermissions(Activity activity) {
		// Same two-step test as the accounts variant, for ACCESS_FINE_LOCATION and its own stored
		// flag.
		if (PreferenceUtils.isRequestLocationPermissionsAfterFirstTime(activity.getApplicationContext())) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
				// 権限リクエストしたことがある かつ ダイアログの「次回から表示しない」にチェックがあるとき
				return true;
			}
		}
		return false;
	}

	/**
	 * ストレージパーミッション拒否時の状態で，設定画面の設定を促す必要があるかどうか.<br>
	 * 一度パーミッション許可ダイアログを表示し(requestPermission()呼び出し)，　
	 * [不許可]選択後，[次回から表示しない]がチェックされている場合のみtrue
	 * @param activity アクティビティ
	 * @return true:設定促しが必要
	 */
	public static boolean needsSettingsStoragePermissions(Activity activity) {
		// Same two-step test as the accounts variant, for WRITE_EXTERNAL_STORAGE and its own
		// stored flag.
		if (PreferenceUtils.isRequestStoragePermissionsAfterFirstTime(activity.getApplicationContext())) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// 権限リクエストしたことがある かつ ダイアログの「次回から表示しない」にチェックがあるとき
				return true;
			}
		}
		return false;
	}

	/**
	 * 初回パーミッションチェックを行う（RequestCode:REQUEST_CODE_FIRST_TIME）.
	 * @param activity アクティビティ
	 * @param permissions リクエストするパーミッション一覧
	 */
	public static void requestFirstTimePermissions(Activity activity, String[] permissions) {
		// Runtime permission dialogs exist only from API 23; on older releases nothing is
		// requested and no onRequestPermissionsResult arrives, so callers must not wait for one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The result comes back to the activity under REQUEST_CODE_FIRST_TIME (1), whatever
			// set of permissions the caller passed.
			activity.requestPermissions(permissions, REQUEST_CODE_FIRST_TIME);
		}
	}

	/**
	 * accountsパーミッションチェックを行う（RequestCode:REQUEST_CODE_ACCOUNTS）.
	 * @param fragment フラグメント
	 */
	public static void requestAccountsPermissions(Fragment fragment) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Requested through the fragment, so the result is delivered to that fragment's
			// onRequestPermissionsResult with code 2, which keeps the three request kinds apart.
			fragment.requestPermissions(PERMISSIONS_ACCOUNTS, REQUEST_CODE_ACCOUNTS);
		}
	}

	/**
	 * 位置情報パーミッションチェックを行う（RequestCode:REQUEST_CODE_LOCATION）.
	 * @param fragment フラグメント
	 */
	public static void requestLocationPermissions(Fragment fragment) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fragment.requestPermissions(PERMISSIONS_LOCATION, REQUEST_CODE_LOCATION);
		}
	}

	/**
	 * ストレージパーミッションチェックを行う（RequestCode:REQUEST_CODE_STORAGE）.
	 * @param fragment フラグメント
	 */
	public static void requestStoragePermissions(Fragment fragment) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fragment.requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_STORAGE);
		}
	}

	/**
	 * 親Viewから指定したViewを削除する.
	 * @param view 削除するViewオブジェクト
	 */
	public static void removeViewSelf(View view) {
        // The parent is cast to ViewGroup, so the view must sit inside a normal layout; a null
        // parent (never attached or already removed) only logs and leaves the view alone.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
        	vg.removeView(view);
        	DeployUtils.d(TAG, "View削除成功");
        } else {
        	DeployUtils.d(TAG, "View削除失敗");
        }
	}

	/**
	 * システム時刻のタイムスタンプを取得する
	 * @return システム時刻のタイムスタンプ
	 */
	public static long getTimestamp() {
		// Milliseconds since the epoch in UTC, the same value System.currentTimeMillis() gives.
		return new Date().getTime();
	}

	/**
	 * LinearLayout.LayoutParamsの生成およびViewへのセット.
	 * @param view View
	 * @param width 幅
	 * @param height 高さ
	 */
	public static void setLayoutParameter(View view, int width, int height) {
		// Creates LinearLayout params, so the view's parent should be a LinearLayout; width and
		// height may be pixel sizes or MATCH_PARENT / WRAP_CONTENT.
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(width, height);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * 更新日時が現在日時と異なるか否か.
	 * @param update 更新日時 (yyyy-MM-dd hh:mm:ss形式)
	 * @return true:update と現在日時が異なる
	 */
	public static boolean isUpdateDateOld(String update) {
		// Null or empty input counts as not old, so a missing timestamp never triggers a refresh
		// on its own.
		if (update != null && update.length() > 0) {
			// 現在日時の取得
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			int year = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1 before formatting.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Today as zero-padded yyyy-MM-dd in the device's default zone, e.g. month 3 and day 2
			// give a string ending in -03-02.
			String nowDay = String.format(Locale.getDefault(), "%1$04d-%2$02d-%3$02d", year, month, day);
			DeployUtils.d("update time", "update: " + update);
			DeployUtils.d("update time", "today: " + nowDay);

			// Only the text before the first space is compared, so the time of day is ignored and
			// a value without a space is compared whole. This is plain string inequality: any
			// other day, earlier or later, or a date padded differently, counts as old.
			String[] updateArry = update.split(" ");
			return (nowDay.compareTo(updateArry[0]) != 0);
		} else {
			DeployUtils.d("update time", "invalid update time");
			return false;
		}
	}

	/**
	 * package名のバージョン情報を取得します.
	 * @param context コンテキスト
	 * @return バージョン情報
	 */
	public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
        	// Looks up this app's own package; GET_ACTIVITIES adds activity data but does not
        	// affect versionName.
        	packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields an empty string rather than null.
            return "";
        }
        return packageInfo.versionName;
	}

	/** 対応する曜日のビット値. 並び順はWEEKDAY_NAMESと対応させること. */
	private static final int[] WEEKDAY_BITS = {
			0x0000_0020,		// 月曜日
			0x0000_0010,		// 火曜日
			0x0000_0008,		// 水曜日
			0x0000_0004,		// 木曜日
			0x0000_0002,		// 金曜日
			0x0000_0001,		// 土曜日
			0x0000_0040,		// 日曜日
	};

	/** 曜日名.月曜スタートなので月曜が先頭． */
	private static final int[] WEEKDAY_NAMES = {
			R.string.label_push_day_of_week_monday,
			R.string.label_push_day_of_week_tuesday,
			R.string.label_push_day_of_week_wednesday,
			R.string.label_push_day_of_week_thursday,
			R.string.label_push_day_of_week_friday,
			R.string.label_push_day_of_week_saturday,
			R.string.label_push_day_of_week_sunday,
	};

	/** 曜日名のショート表記形式．月曜スタートなので月曜が先頭． */
	private static final int[] WEEKDAY_SHORT_NAMES = {
			R.string.label_push_settings_monday,
			R.string.label_push_settings_tuesday,
			R.string.label_push_settings_wednesday,
			R.string.label_push_settings_thursday,
			R.string.label_push_settings_friday,
			R.string.label_push_settings_saturday,
			R.string.label_push_settings_sunday,
	};

	/**
	 * 表記に使う曜日属性を返す.
	 * @return 曜日属性配列
	 */
	public static int[] getDayOfWeeks() {
		// A fresh array on every call, so callers may change it; the last entry 0x7f is all seven
		// day bits combined and stands for every day.
		return new int[]{
			0x0000_0020,		// 月曜日
			0x0000_0010,		// 火曜日
			0x0000_0008,		// 水曜日
			0x0000_0004,		// 木曜日
			0x0000_0002,		// 金曜日
			0x0000_0001,		// 土曜日
			0x0000_0040,		// 日曜日
			0x0000_007f,		// 毎日
		};
	}

	/**
	 * 曜日のbitレジスタから曜日文字列を生成する.
	 * @param context アプリケーションコンテキスト
	 * @param dow 曜日をbit表現したint値
	 * @return 曜日文字列
	 */
	public static String makeDayOfWeekStr(Context context, int dow) {
		// Exact matches get their own labels before the per-day join: 0x7f is all seven bits, and
		// 0x3e is 0x20|0x10|0x08|0x04|0x02, Monday to Friday.
		if (dow == 0x0000_007f) { return context.getString(R.string.label_push_settings_every_day); }
		if (dow == 0x0000_003e) { return context.getString(R.string.label_push_settings_weekdays); }		// 平日: 月から金まで

		StringBuffer buffer = new StringBuffer("");
		int cnt = 0;
		int lastDayOfWeekName = 0;		// 一つだけ選択されているときの、選択されている曜日名
		int dayOfWeekNameBitmap = 0;	// 全選択からの除外を選択している時の、除外されている曜日名
		// WEEKDAY_BITS, WEEKDAY_SHORT_NAMES and WEEKDAY_NAMES are walked with one index from
		// Monday to Sunday, so all three must keep the same length and order. Set days are joined
		// by single spaces, and bits outside the seven are ignored. Example: 0x21 (Monday and
		// Saturday) gives the short Monday name, a space and the short Saturday name.
		for (int i = 0; i < WEEKDAY_BITS.length; i++) {
			if ((WEEKDAY_BITS[i] & dow) != 0) {
				if (cnt > 0) { buffer.append(" "); }
				buffer.append(context.getString(WEEKDAY_SHORT_NAMES[i]));
				lastDayOfWeekName = WEEKDAY_NAMES[i];
				cnt++;
			} else {
				// Overwritten on each unset day, so it ends up holding the last unset one; it is
				// read only when exactly one day is missing (cnt == 6).
				dayOfWeekNameBitmap = WEEKDAY_NAMES[i];
			}
		}
		// 日本語以外の場合は表記を切り替える
		if (!isJapaneseLang(context)) {
			// 1曜日だけの時は、曜日名を返す
			if (cnt == 1) {
				// The full name of the single selected day replaces its short form.
				return context.getString(lastDayOfWeekName);
			}
			// 1曜日だけ除外の時は、除外を付加する
			else if (cnt == 6) {
				// The six short names are discarded for the except label plus the full name of the
				// missing day. Example: 0x7e, every day but Saturday (0x01), gives the except
				// label followed by the Saturday name.
				buffer.setLength(0);
				buffer.append(context.getString(R.string.label_push_settings_except));
				buffer.append(" ").append(context.getString(dayOfWeekNameBitmap));
			}
		}
		// Japanese text, and any other language with two to five days, returns the joined short
		// names; dow 0 yields an empty string.
		return buffer.toString();
	}

	/**
	 * 降水確率文字列を返す
	 * @param context アプリケーションコンテキスト
	 * @param condition 降水確率を表す数値
	 * @return 降水確率文字列
	 */
	public static String makeConditionStr(Context context, int condition) {
		String condstr = "";
		// Only the exact values 10, 30, 50, 70, 90 and 100 have their own strings; any other
		// value, including 0 and 20, falls to condition_div1.
		switch(condition) {
		case 10:
			condstr = context.getResources().getString(R.string.condition_div2);
			break;
		case 30:
			condstr = context.getResources().getString(R.string.condition_div3);
			break;
		case 50:
			condstr = context.getResources().getString(R.string.condition_div4);
			break;
		case 70:
			condstr = context.getResources().getString(R.string.condition_div5);
			break;
		case 90:
			condstr = context.getResources().getString(R.string.condition_div6);
			break;
		case 100:
			condstr = context.getResources().getString(R.string.condition_div7);
			break;
		default:
			condstr = context.getResources().getString(R.string.condition_div1);
		}
		if (isJapaneseLang(context)) {
			return condstr;
		} else {
			// 日本語でない時は、「%」までを表示する
			int idx = condstr.indexOf("%");
			if (idx > 0) {
				condstr = condstr.substring(0, idx + 1);
			}
			return condstr;
		}
	}

	/**
	 * Googleアカウント一覧を取得する.<br>
	 * 権限がない場合は取得不可（0件配列）を返す。
	 * @param context Context
	 * @return アカウント配列
	 */
	public static Account[] getGoogleAccounts(Context context) {
		// Without GET_ACCOUNTS an empty array is returned instead of null, so callers can iterate
		// without a check.
		if (!hasAccountsPermissions(context)) {
			return new Account[0];
		}
		AccountManager am = AccountManager.get(context);
		// "com.google" is the account type Android uses for Google accounts.
		return am.getAccountsByType("com.google");
	}

	/**
	 * onDestroyでの解放処理
	 * @param root ルートとするビュー
	 */
	public static void cleanupView(View root) {
		// The order of the instanceof tests matters: ImageButton extends ImageView and Button
		// extends TextView, so the subclasses must be tested first to reach their own branches.
		if (root instanceof ImageButton) {
			((ImageButton)root).setImageDrawable(null);
		} else if (root instanceof Button) {
			((Button)root).setText(null);
		} else if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		} else if (root instanceof TextView) {
			((TextView) root).setText(null);
		} else if (root instanceof EditText) {
			((EditText) root).setText(null);
		}
		// After the content is cleared, background drawables are cleared through CompatibleUtils
		// and the drawing cache is dropped.
		CompatibleUtils.clearBackgroundDrawables(root);
		root.destroyDrawingCache();
		root.removeCallbacks(null);
		// Recurses depth-first into every child, so one call on a layout root clears the whole
		// tree.
		if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			for (int i = 0, size = group.getChildCount(); i < size; i++) {
				cleanupView(group.getChildAt(i));
			}
		}
	}

	public static void cleanupOnClickListeners(View... views) {
		final int count = views.length;
		// Null entries in the varargs are skipped, and passing no views does nothing.
		for (int i = 0; i < count; i++) {
			final View v = views[i];
			if (v != null) {
				v.setOnClickListener(null);
			}
		}
	}

	public static void setOnClickListeners(View.OnClickListener onClickListener, View... views) {
		final int count = views.length;
		// Null views are skipped; passing a null listener clears the listener of every view given.
		for (int i = 0; i < count; i++) {
			final View v = views[i];
			if (v != null) {
				v.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * インストール済みのアプリケーション情報を取得する
	 */
	@SuppressLint("InlinedApi")
	public static Map<String, ApplicationInfo> getApplicationInfoMap(Context context) {
		// Null (not an empty map) is returned when the context, the PackageManager or the
		// installed list is missing or empty, so callers must check for null.
		if (context == null) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return null;
		}
		// GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but whose data was kept.
		List<ApplicationInfo> listInstaled = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (listInstaled == null || listInstaled.size() <= 0) {
			return null;
		}

		Map<String, ApplicationInfo> appInfoMap = new HashMap<>();

		for (ApplicationInfo info : listInstaled) {
			// Keyed by package name; should a name repeat, the later entry replaces the earlier
			// one.
			appInfoMap.put(info.packageName, info);
		}

		return appInfoMap;
	}

	/**
	 * 指定したアプリケーションがインストールされているかを判定する.
	 *
	 * @param context　コンテキスト
	 * @param packageName　アプリケーション名
	 * @return true: インストール済み
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		Map<String, ApplicationInfo> appInfoMap = getApplicationInfoMap(context);
		// A membership test on the exact package name, over the map built from every installed
		// package.
		return appInfoMap.containsKey(packageName);
	}

	/** ネットワーク接続可能か否か(バックグラウンド) */
	public static boolean isConnected(final Context context) {
		final ConnectivityManager connectivityManager
				= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		// Only the active network counts; true requires that one exists and reports itself
		// connected.
		final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * キーハッシュを取得します.
	 * @param context Context
	 * @return キーハッシュ
	 */
	public static List<String> getKeyHashes(Context context) {
		List<String> keyHashes = new ArrayList<>();
		try {
			// "SHA" selects SHA-1 in the standard Java providers.
			MessageDigest md = MessageDigest.getInstance("SHA");
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// One hash per signing certificate. digest() resets the MessageDigest, so each hash
			// covers only its own certificate. Base64.DEFAULT appends a trailing newline to each
			// string.
			for (Signature signature : info.signatures) {
				md.update(signature.toByteArray());
				keyHashes.add(Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			// On lookup or algorithm failure the list built so far, possibly empty, is returned
			// rather than an exception.
			e.printStackTrace();
		}

		return keyHashes;
	}

	/**
	 * コンテンツ領域のアスペクト比(高さ/横幅)を取得する
	 * @param activity アクティビティ
	 * @return アスペクト比
	 */
	public static float getAspectRatioContentArea(Activity activity) {
		final Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		int wsize = metrics.widthPixels;
		int hight = metrics.heightPixels;
		// 25 dp in pixels, rounded up, is taken off the height. Example: density 2.0 gives 50 px,
		// so a 1080 x 1920 display yields (1920 - 50) / 1080, about 1.73.
		int adsize = (int)Math.ceil(25.0f * activity.getResources().getDisplayMetrics().density);	// 領域から除外する高さ(25dp)
		hight = hight - adsize;		// 領域を確保
		return (float)hight/(float)wsize;
	}

	/**
	 * InputStreamを文字列に変換する
	 * @param is 変換もとのInputStream
	 * @return 変換された文字列
	 * @throws IOException
	 */
	public static String inStreamToString(InputStream is) throws IOException{

		// Decodes as UTF-8 whatever the source is, reading 1024-char chunks until read returns -1.
		// The stream is not closed here; readRawFile closes it.
		InputStreamReader input = new InputStreamReader(is, "UTF-8");
		BufferedReader reader = new BufferedReader(input);
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[1024];
		int length;
		while (true) {
			length = reader.read(buffer);
			if (length < 0) break;
			result.append(buffer, 0, length);
		}
		return result.toString();

	}

	/**
	 * Rawリソースのファイルを開いて文字列に変換する
	 * @param ctx Context
	 * @param resourceid リソースID
	 * @return 変換した文字列
	 */
	public static String readRawFile(Context ctx, int resourceid) {
		// A null context gives null, and an IOException while reading also ends in null after its
		// stack trace is printed.
		if (ctx != null) {
			InputStream is = ctx.getResources().openRawResource(resourceid);
			try {
				return inStreamToString(is);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the stream on every path, including after a successful
				// return.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 全ストレージ領域を取得する
	 * @return The full storage space of phone
	 */
	public static long getPhoneTotalSpace() {
		// Size of the partition holding the data directory: block count times block size, both
		// long, so large volumes do not overflow.
		String sDir = Environment.getDataDirectory().getAbsolutePath(); //根目录
		StatFs sf = new StatFs(sDir);
		long blockSize = sf.getBlockSizeLong(); // block的size
		long allSize = sf.getBlockCountLong(); //block数目

		return allSize * blockSize;
	}

	/**
	 * 利用可能な空き容量を取得する
	 * @return Remain storage space of phone
	 */
	public static long getPhoneAvailableSpace() {
		String sDir = Environment.getDataDirectory().getAbsolutePath(); //根目录
		StatFs sf = new StatFs(sDir);
		long blockSize = sf.getBlockSizeLong(); // block的size
		// Available blocks are those usable by apps, which can be fewer than the free blocks.
		long allBlocks = sf.getAvailableBlocksLong();//可使用的Block的数
		return allBlocks * blockSize;
	}

	/**
	 * 必要な空き容量が確保されているか
	 * @param leastByte 最低必要なサイズ
	 * @return true: 十分である
	 */
	public static boolean hasPhoneAvailableSpace(long leastByte) {
		String sDir = Environment.getDataDirectory().getAbsolutePath(); //根目录
		StatFs sf = new StatFs(sDir);
		long blockSize = sf.getBlockSizeLong(); // block的size
		long allBlocks = sf.getAvailableBlocksLong();//可使用的Block的数
		// The comparison is strict: having exactly leastByte free returns false.
		return (allBlocks * blockSize) > leastByte;
	}

	/**
	 * 物理メモリ使用率が上限以下か否かを判定する.
	 * ■計算式
	 * 使用率[%] = 100 × 使用中メモリ量 ÷ 最大メモリ量
	 * @return true: 使用率が上限以下
	 */
	public static boolean memCheck() {
		// --------------------------------------------------------------------------------------
		// 物理メモリ使用率の取得
		// --------------------------------------------------------------------------------------
		Runtime runtime = Runtime.getRuntime();
		// All three readings are turned into KiB so that the ratio carries no unit.
		long amem01 = Debug.getNativeHeapAllocatedSize() / 1024;	// 使用中メモリ
		long tmem01 = Debug.getNativeHeapSize() / 1024;			// 最大メモリ
		long tmem02 = runtime.maxMemory() / 1024;				// 割り当て最大メモリ
		// The denominator is the larger of the native heap size and the runtime's max memory,
		// while the numerator counts native heap allocation only.
		long memsize = tmem02 > tmem01 ? tmem02 : tmem01;		// 大きい方をメモリ量とする
		float useMem = amem01;
		// --------------------------------------------------------------------------------------
		// 物理メモリ使用率の割り出し
		// --------------------------------------------------------------------------------------
		float per = useMem / memsize;
		per *= 100;
		int maxper = MAX_MEMORY_USE_PERCENT_02;
		// If runtime max memory is the larger, the limit is MAX_MEMORY_USE_PERCENT_01 (100),
		// otherwise MAX_MEMORY_USE_PERCENT_02 (80); a tie uses 80. Example: 40,000 KiB allocated,
		// heap 60,000 KiB, max 50,000 KiB gives 66%, which is at most 80, so true.
		maxper = memsize > tmem01 ? MAX_MEMORY_USE_PERCENT_01 : maxper;
		// The percentage is truncated toward zero, so 80.9 counts as 80 and passes an 80 limit.
		return (int)per <= maxper;
	}

	/**
	 * 通常の画像にドロップシャドウをつけたものを作成
	 * @param ctx Context
	 * @param sourceBitmap 変換元のビットマップ
	 * @return 影がついたもの
	 */
	public static Bitmap getDropShadowBitmap(Context ctx,
			Bitmap sourceBitmap) {
		// add width border
		int addWidth = DROP_SHADOW_BITMAP_ADD_WIDTH;
		// add height border
		int addHeight = DROP_SHADOW_BITMAP_ADD_HEIGHT;

		// maskecd mask border
		int maskRadius = DROP_SHADOW_MASK_RADIUS;
		// mask color
		int defaultColor = DROP_SHADOW_DEFAULT_COLOR;
		// alpha color
		int alphaColor = DROP_SHADOW_ALPHA_COLOR;
		int alphaOffsetX = DROP_SHADOW_ALPHA_OFFSET_X;
		int alphaOffsetY = DROP_SHADOW_ALPHA_OFFSET_Y;

		// ARGB_8888 keeps per-pixel alpha, which the translucent shadow needs.
		Bitmap destBitmap =
			Bitmap.createBitmap(
				sourceBitmap.getWidth() + addWidth,
				sourceBitmap.getHeight() + addHeight,
				Bitmap.Config.ARGB_8888
			);

		Canvas c = new Canvas(destBitmap);
		// Starts from a fully transparent canvas so only the shadow and the source show.
		c.drawColor(defaultColor, PorterDuff.Mode.CLEAR);

		Paint p01 = new Paint();
		p01.setMaskFilter(
			new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.NORMAL)
		);

	    // extractAlpha with the blur paint returns a blurred alpha-only copy; the offset it writes
	    // into the array is discarded, and the fixed -15,-15 offset is used instead.
	    Bitmap alphaBitmap = sourceBitmap.extractAlpha(p01, new int[2]);

	    Paint p02 = new Paint();
	    // An alpha-only bitmap drawn with a paint takes the paint's colour, so the shadow comes
	    // out black at alpha 0xA8.
	    p02.setColor(alphaColor);

	    c.drawBitmap(alphaBitmap, alphaOffsetX, alphaOffsetY, p02);

	    // The mask is recycled as soon as it is drawn, since nothing else refers to it.
	    alphaBitmap.recycle();

	    // The source is drawn last so that it sits above its shadow.
	    c.drawBitmap(sourceBitmap, 0, 0, null);

		return destBitmap;
	}

	/**
	 * 日本の電話番号か否か.
	 *
	 * @param phone 電話番号
	 * @return true:日本
	 */
	public static boolean isJapan(String phone) {
		// Only checks that the first character is '0'; null or empty returns false.
		return phone != null && phone.length() > 0 && phone.charAt(0) == '0';
	}

	public static boolean isJapaneseLang(Context ctx) {
		if (ctx == null || ctx.getResources() == null) { return false; }
		// Decided by the R.string.language resource for the current configuration, so it follows
		// which resources are loaded, not Locale.getDefault().
		return "ja_JP".equals(ctx.getResources().getString(R.string.language));
	}

	/**
	 * 現在の設定タイムゾーンが日本か否か
	 * @return true:日本
	 */
	public static boolean isJapanTimeZone() {
		// Exact zone ID match: another zone ID with the same +09:00 offset gives false.
		return "Asia/Tokyo".equals(TimeZone.getDefault().getID());
	}

	public static boolean isCelsius(Context ctx) {
		// A stored unit of 0 means Celsius; any other value counts as not Celsius.
		return PreferenceUtils.getUnitTemp(ctx) == 0;
	}

	/**
	 * 設定値から、言語パラメータを取得する
	 * @param ctx アプリコンテキスト
	 * @return 言語パラメータ. ctxがnullの場合はnull
	 */
	public static String getLanguageParameterValue(Context ctx) {
		// Null context returns null; otherwise the stored value is passed through unchanged.
		if (ctx == null) { return null; }
		return PreferenceUtils.getLanguageParameterValue(ctx);
	}

	/**
	 * アプリ内部設定の言語設定が日本語か否か.
	 * @param ctx Context
	 * @return Boolean
	 */
	public static Boolean isJapaneseOnSettingLanguage(Context ctx) {
		// Three outcomes: false for a missing context or resources, null when no language is
		// stored, otherwise the comparison. The Boolean return can be null, so unboxing it needs a
		// check first.
		if (ctx == null || ctx.getResources() == null) { return false; }
		String lang = PreferenceUtils.getLanguageParameterValue(ctx);
		if (lang == null) { return null; }
		return lang.equals(ctx.getResources().getString(R.string.label_app_settings_locale_japanese));
	}

	/**
	 * ビットマップの作成.<br>
	 * @param res リソース
	 * @param resId リソースID
	 * @param purge BitmapFactory.Optionsのinpurgeableに代入したい値
	 * @return メモリ確保されたビットマップ
	 * @throws Exception 設定外の例外はExceptionでくくって投げる 
	 */
	public static Bitmap createBitmap(Resources res, int resId, boolean purge) throws Exception {
		try { 
			BitmapFactory.Options options = new BitmapFactory.Options();
			// リソースの密度によるスケーリングを行わない
			options.inScaled = false;
			options.inPurgeable = purge;
			// decodeResource returns null when the resource cannot be decoded, and that null is
			// passed on to the caller.
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (java.lang.OutOfMemoryError e) {
			// Both catches rethrow new exceptions with no message or cause, so the caller sees
			// only the type.
			throw new java.lang.OutOfMemoryError();
		} catch (Exception e) {
			throw new Exception();
		}
	}

	/**
	 * ビットマップの作成.<br>
	 * @param res リソース
	 * @param resId リソースID
	 * @return メモリ確保されたビットマップ
	 * @throws Exception Drawable生成でのエラーを拾い上げるの例外
	 */
	public static Bitmap createBitmap(Resources res, int resId) throws Exception {
		// Shorthand for the three-argument form with purge set to true.
		return createBitmap(res, resId, true);
	}

	/**
	 * ビットマップドローアブルの作成.
	 * @param res リソース
	 * @param resId リソースID
	 * @param purge 未使用(ビットマップは常にinPurgeable=trueで生成する)
	 * @return メモリ確保されたビットマップ
	 * @throws Exception Drawable生成でのエラーを拾い上げるの例外
	 */
	public static Drawable createBitmapDrawable(Resources res, int resId, boolean purge) throws Exception {
		try { 
			Bitmap bmp = createBitmap(res, resId);
			// A bitmap that cannot be decoded yields a null Drawable rather than an exception.
			if (bmp == null) {
				return null;
			}
			return new BitmapDrawable(res, bmp);
		} catch (java.lang.OutOfMemoryError e) {
			throw new java.lang.OutOfMemoryError();
		} catch (Exception e) {
			throw new Exception();
		}
	}

	/**
	 * ビットマップドローアブルの作成.<br>
	 * @param res リソース
	 * @param resId リソースID
	 * @return メモリ確保されたビットマップ
	 * @throws Exception Drawable生成でのエラーを拾い上げるの例外
	 */
	public static Drawable createBitmapDrawable(Resources res, int resId) throws Exception {
		// Shorthand for the three-argument form with purge set to true.
		return createBitmapDrawable(res, resId, true);
	}

	/**
	 * タブを表示可能の位置までスクロールする.
	 * @param tabHost タブホスト
	 * @param scrollView タブを含むスクロールビュー
	 * @param sendPosition 表示するタブの位置
	 * @param duration タブの左右に確保する余白
	 * @param smooth true:スムーズスクロール
	 */
	public static void showTabAt(TabHost tabHost, HorizontalScrollView scrollView, int sendPosition, int duration, boolean smooth) {
		// The tab's edges, padded by duration pixels, are compared with the visible window
		// [scrollX, scrollX + TabHost width]; sendPosition must index an existing tab. The left
		// check wins, and a tab already fully visible causes no scroll. Example: scrollX 100,
		// width 400, tab at 450-560, duration 20 gives 580 > 500, so it scrolls to 180.
		int scrollXPos = scrollView.getScrollX();
		int scrollViewWidth = tabHost.getWidth();
		View sendView = tabHost.getTabWidget().getChildAt(sendPosition);

		// Both branches use the same arithmetic; smooth only picks animated scrolling over an
		// instant jump.
		if (smooth) {
			if (sendView.getLeft() - duration < scrollXPos) {
				scrollView.smoothScrollTo(sendView.getLeft() - duration, scrollView.getScrollY());
			} else if (sendView.getRight() + duration > scrollXPos + scrollViewWidth) {

				scrollView.smoothScrollTo(sendView.getRight() + duration - scrollViewWidth, scrollView.getScrollY());
			}
		} else {
			if (sendView.getLeft() - duration < scrollXPos) {
				scrollView.scrollTo(sendView.getLeft() - duration, scrollView.getScrollY());
			} else if (sendView.getRight() + duration > scrollXPos + scrollViewWidth) {
				scrollView.scrollTo(sendView.getRight() + duration - scrollViewWidth, scrollView.getScrollY());
			}
		}
	}

	/**
	 * NumberPickerの選択箇所を強調表示する横線の色指定
	 * @param parent 親ビュー
	 * @param drawable 横線の表示色（色の枠を作っておくのがいいだろう）
	 */
	public static void changePickerDivider(ViewGroup parent, Drawable drawable) {

	    // Recurses only into LinearLayout children, so pickers nested inside other ViewGroup types
	    // are not reached.
	    for (int i = 0; i < parent.getChildCount(); i++) {
	        Object child = parent.getChildAt(i);
	        if (child instanceof NumberPicker) {
	            NumberPicker picker = (NumberPicker) child;
	            // Reflection on the platform's private field mSelectionDivider: if no such field
	            // exists nothing changes, and a failed set is ignored.
	            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
	            for (Field pf : pickerFields) {
	                if (pf.getName().equals("mSelectionDivider")) {
	                    pf.setAccessible(true);
	                    try {
	                    	pf.set(picker, drawable);
	                    } catch (Exception e) { /**/ }
	                    // Stops after the first field with that name.
	                    break;
	                }
	            }
	        } else if (child instanceof LinearLayout) {
	            changePickerDivider((LinearLayout) child, drawable);
	        }
	    }
	}

	/**
	 * 子孫のNumberPickerの文字色を変更する
	 * @param parent 親ビュー
	 * @param color 文字色
	 */
	public static void changePickerTextColor(ViewGroup parent, int color) {

	    // Dispatch works by catching ClassCastException: a NumberPicker is recoloured, a
	    // LinearLayout is searched, and any other child is skipped by the empty inner catch.
	    // NumberPicker is itself a LinearLayout, so the picker cast must be tried first.
	    for (int i = 0; i < parent.getChildCount(); i++) {
	        Object child = parent.getChildAt(i);
	        try {
	            NumberPicker picker = (NumberPicker) child;
	            setNumberPickerTextColor(picker, color);
	        } catch (ClassCastException e) {
	        	try {
	        		changePickerTextColor((LinearLayout) child, color);
	        	} catch (ClassCastException e2) {	}
	        }
	    }
	}

	/**
	 * NumberPickerの色変更
	 *
	 * @param picker 対象のNumberPicker
	 * @param color 文字色
	 * @return true: 変更成功
	 */
	public static boolean setNumberPickerTextColor(NumberPicker picker, int color) {
	    final int count = picker.getChildCount();
	    for (int i = 0; i < count; i++) {
	        Object child = picker.getChildAt(i);
	        // Acts on the first EditText child only; a picker with none returns false.
	        if (child instanceof EditText) {
	            try {
	                // The private wheel paint and the EditText get the same colour, so the
	                // scrolling wheel and the edited value match; any reflection failure returns
	                // false.
	                Field selectorWheelPaintField = picker.getClass()
	                        .getDeclaredField("mSelectorWheelPaint");
	                selectorWheelPaintField.setAccessible(true);
	                ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
	                ((EditText) child).setTextColor(color);
	                // Forces a redraw so the new paint colour is used at once.
	                picker.invalidate();
	                return true;
	            } catch (Exception e) {
	                return false;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * contentViewのviewを取り外す
	 * @param activity アクティビティ
	 * @param removeView 外すビュー
	 */
	public static void removeFromContentView(Activity activity, View removeView) {
		// Only direct children of the android.R.id.content frame are removed this way.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		parent.removeView(removeView);
	}

	/**
	 * アニメーション: 拡大
	 * @param activity アクティビティ
	 * @param x 原点x
	 * @param y 原点y
	 * @param from from
	 * @param to to
	 * @param duration アニメーション時間
	 * @return　スケールアニメーション
	 */
	public static Animation createScaleAnimation(Activity activity, int x, int y, float from, float to, int duration) {
		int width = DisplayUtil.getDisplayWidth(activity);
		int height = DisplayUtil.getDisplayHeight(activity);

		// The pivot is given as a fraction of the display size, so x and y are pixel positions on
		// a parent that fills the display; e.g. x 540 on a 1080-wide display gives 0.5. The same
		// factor scales both axes.
		ScaleAnimation scaleAnimation = new ScaleAnimation( from, to, from, to, Animation.RELATIVE_TO_PARENT, (float)x/width, Animation.RELATIVE_TO_PARENT, (float)y/height);
		// DecelerateInterpolator makes the scaling slow down toward its end; duration is in
		// milliseconds.
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		scaleAnimation.setDuration(duration);

		return scaleAnimation;
	}

	/**
	 * 端末がKindleFireか否か
	 * @return true: Kindle Fire
	 */
	public static boolean isKindleFire() {
		// The manufacturer must be exactly "Amazon", and the model either exactly "Kindle Fire" or
		// any name starting with "KF".
		return (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"))); 
	}

	/**
	 * 位置情報検索オブジェクトの作成
	 * @param tag TAG
	 * @param fragment Fragment
	 * @param listener LocationClientSearcher.LocationClientSearcherListener
	 * @return KindleならLocationManager　そうでないならLocationClient をラップしたもの
	 */
	public static BaseLocationSearcher createLocationSearcher(String tag, BaseFragment fragment, LocationClientSearcher.LocationClientSearcherListener listener) {
		// Kindle Fire gets the LocationManager-based searcher and other devices the
		// LocationClient-based one; both receive the same tag, fragment and listener.
		if (isKindleFire()) {
			return new LocationManagerSearcher(tag, fragment, listener);
		} else {
			return new LocationClientSearcher(tag, fragment, listener);
		}
	}

	/**
	 * 指定した日付（JST)をミリ秒に記した端数日時（GMT)に変換する
	 * @param dateStr 日付文字列 XXXX-XX-XX XX:XX:XX 各数値の数は調整
	 * @return ミリ秒
	 */
	public static Long parseDateStringFromJST2GMT(String dateStr) {
		SimpleDateFormat df = null;
		if (dateStr == null) {
			return null;
		}
		// A default SimpleDateFormat is lenient and accepts trailing text after the seconds.
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// JST時間の日時取得
			df.setTimeZone(TimeZone.getTimeZone("JST"));
			Date dt = df.parse(dateStr);
			// Nine more hours are then subtracted. Example: 09:00:00 parsed as JST is 00:00 UTC,
			// and the result is 15:00 UTC on the previous day.
			return dt.getTime() - CommonUtilities.MILLIS_DIFFERENCE_GMT0900;
		} catch (ParseException e) {
			// Unparseable input returns null instead of throwing.
			return null;
		}
	}

	/**
	 * サーバー日時のベースとなる時間を表す文字列を取得する.<br>
	 * 当日の日付で、時間が0:00:00の文字列を生成する
	 * @param context コンテキスト
	 * @return 当日の日付の基準時間に対応した文字列
	 */
	public static String generateTodayBaseTime(Context context) {
		final long sntime = PreferenceUtils.getServerTime(context);
		// The stored server time is broken into fields in JST, whatever the device zone is.
		java.util.Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		cal.setTimeInMillis(sntime);
		// Fields are not zero-padded, e.g. month 3 and day 5 give "-3-5 00:00:00", unlike the
		// padded form in isUpdateDateOld.
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + " 00:00:00";
	}

	/**
	 * PackageManager#getPreferredActivities() で指定されたアプリケーションが存在するか確認する。
	 * 対象アプリケーションをデフォルトアプリとして１度でも設定してたらtrue、１度も設定してなければfalseになる。
	 * @param context コンテキスト
	 * @param packageName パッケージ名
	 * @return true: デフォルトアプリとして設定されている
	 */
	public static boolean isDefaultApp(Context context, String packageName) {
	    PackageManager pm = context.getPackageManager();
	    List<ComponentName> preferredActivityList = new ArrayList<>();
	    // Fills the component list with preferred activities recorded for packageName; the filter
	    // list is filled too but never read.
	    pm.getPreferredActivities(new ArrayList<IntentFilter>(), preferredActivityList, packageName);
	    return preferredActivityList.size() > 0;
	}

	/**
	 * 画面オンオフ状態か否かを取得する
	 *
	 * @param context コンテキスト
	 * @return true: 画面がオン
	 */
	public static boolean isScreenOn(Context context) {
		// Null context or a missing PowerManager reports the screen as off.
		if (context == null) {
			return false;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager == null) {
			return false;
		}
		return powerManager.isScreenOn();
	}

	/**
	 * IDの先頭文字から国内か否かを判断する
	 */
	public static boolean isJapaneseAreaCode(String id) {
		// An ID starting with A, E, F, M, O or S counts as outside Japan; everything else,
		// including an empty string, counts as domestic. id must not be null.
		return !(id.startsWith("A") || id.startsWith("E") || id.startsWith("F") || id.startsWith("M") || id.startsWith("O") || id.startsWith("S"));
	}

	/**
	 * View ID を取得(findViewWithTag使用向け)
	 */
	public static int getResourceId(Context context, String idName) {
		// getIdentifier returns 0 when no id resource has that name; the lookup is by name and so
		// slower than using R.id.
		return context.getResources().getIdentifier(idName, "id", context.getPackageName());
	}

	/**
	 * Drawable ID を取得
	 */
	public static int getResourceDrawableId(Context context, String idName) {
		// Returns 0 when no drawable resource has that name.
		return context.getResources().getIdentifier(idName, "drawable", context.getPackageName());
	}

	/**
	 * ScrollViewFadingEdgeLengthの設定.
	 */
	public static void setScrollViewFadingEdgeLength(Dialog dialog, int resScroll, int resAboveMargin) {
		// Does nothing when the dialog or its resources are missing, the view is not found, or it
		// is not a ScrollView; the ClassCastException is caught.
		if (dialog == null || dialog.getContext().getResources() == null) {
			return;
		}
		ScrollView sv;
		try {
			sv = (ScrollView) dialog.findViewById(resScroll);
			if (sv == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// The length comes from a dimension resource, turned into whole pixels.
		sv.setFadingEdgeLength(
				dialog.getContext().getResources().getDimensionPixelSize(resAboveMargin));
	}

	/**
	 * ScrollViewFadingEdgeLengthの設定.
	 */
	public static void setScrollViewFadingEdgeLength(View root, int resScroll,
			int resAboveMargin) {
		// Same guards as the Dialog variant, searching from root, which may itself be the
		// ScrollView.
		if (root == null || root.getResources() == null) {
			return;
		}
		ScrollView sv;
		try {
			sv = (ScrollView) root.findViewById(resScroll);
			if (sv == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		sv.setFadingEdgeLength(
				root.getResources().getDimensionPixelSize(resAboveMargin));
	}

	/*
	 * 星座占い.
	 */
    public static class Sign {
    	/**
    	 * Inclusive end of the range, in the same month*100+day form as the map key.
    	 */
    	public int upper;   // 対象期間上限
    	public String value;// 星座名
    	public Sign(int upper, String value) {
			this.upper = upper;
			this.value = value;
		}
    }
    // 星座情報一覧
    public static String getSign(int month, int date) {
    	// Month and day are packed as the month followed by a two-digit day: month 3, day 21 gives
    	// 321; month 12, day 25 gives 1225.
    	final int key = Integer.parseInt((month) + String.format("%02d", date));
    	// Each entry is keyed by its inclusive start. Capricorn is split into 1222-1231 and
    	// 101-119 so that floorEntry never has to wrap past the year end.
    	NavigableMap<Integer, Sign> list = new TreeMap<>();
    	list.put(321, new Sign(419, "牡羊座"));
    	list.put(420, new Sign(520, "牡牛座"));
    	list.put(521, new Sign(621, "双子座"));
    	list.put(622, new Sign(722, "蟹座"));
    	list.put(723, new Sign(822, "獅子座"));
    	list.put(823, new Sign(922, "乙女座"));
    	list.put(923, new Sign(1023, "天秤座"));
    	list.put(1024, new Sign(1122, "蠍座"));
    	list.put(1123, new Sign(1221, "射手座"));
    	list.put(1222, new Sign(1231, "山羊座"));
    	list.put(101, new Sign(119, "山羊座"));
    	list.put(120, new Sign(218, "水瓶座"));
    	list.put(219, new Sign(320, "魚座"));

		// 指定された値以下で最も近いキーの項目を取得
		Map.Entry<Integer, Sign> entry = list.floorEntry(key);
		// Keys below 101 have no floor entry and give null.
		if (entry == null) {
			return null;
		}
		// 範囲内に存在しない場合はnullを返却
		return key <= entry.getValue().upper ? entry.getValue().value : null;
    }

    public static void saveSign(Context context, boolean enable, String birthday) {
    	//空の時はnullにしたい
    	boolean validUser = birthday != null && !birthday.isEmpty() && !birthday.startsWith("y");
    	if (!enable || !validUser) {
    		// Disabled or invalid input stores null, so isFortuneEnabled's default becomes false.
    		PreferenceUtils.setDivinationHoroscopeSign(context, null);
    	} else {
    		// Parts 1 and 2 of a year/month/day value are read as month and day; e.g. month 4 and
    		// day 20 give key 420, which maps to 牡牛座. Fewer than three parts or non-numeric ones
    		// throw.
    		String [] array = birthday.split("/", -1);
    		PreferenceUtils.setDivinationHoroscopeSign(context,
    				CommonUtilities.getSign(Integer.parseInt(array[1]), Integer.parseInt(array[2])));
    	}
    }

    /**
     * 星座を番号に変換する. 牡羊座を1とし、魚座の12まで
     * @param context コンテキスト
     * @return 星座番号
     */
    public static String getSignNumber(Context context) {
		// The birthday stored under "fortune_birthday" gives a sign name, then a number from 1 to
		// 12 as a string; no birthday, or a date outside every range, gives null.
		String sign = getStringOfSign(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("牡羊座", "1");
		map.put("牡牛座", "2");
		map.put("双子座", "3");
		map.put("蟹座", "4");
		map.put("獅子座", "5");
		map.put("乙女座", "6");
		map.put("天秤座", "7");
		map.put("蠍座", "8");
		map.put("射手座", "9");
		map.put("山羊座", "10");
		map.put("水瓶座", "11");
		map.put("魚座", "12");
		return map.get(sign);
    }

    /**
     * 星座設定状態.
     *
     * @param context コンテキスト
     * @return true: 星座占いが有効
     */
    public static boolean isFortuneEnabled(Context context) {
    	// デフォルトは星座が保存されているか否か
    	boolean result = PreferenceUtils.getDivinationHoroscopeSign(context) != null;
    	// An explicit "fortune_enabled" value wins; without one, having a stored sign means
    	// enabled.
    	return PreferenceUtils.getBoolean(context, "fortune_enabled", result);
    }

    /**
     * 星座情報取得
     *
     * @param context コンテキスト
     * @return 星座と設定状態を連結した文字列
     */
    public static String getFortuneGAString(Context context) {
    	String sign = getStringOfSign(context);
    	String usage = getGAStringOfFortuneEnabled(context);
    	// The full-width '＋' is added only when both parts are non-empty; e.g. a stored sign with
    	// fortune disabled gives the sign name, '＋' and 未設定.
    	return sign + (!sign.isEmpty() && !usage.isEmpty() ? "＋" : "") + usage;
    }

    private static String getStringOfSign(Context context) {
    	// Unlike saveSign, no 'y' prefix check is made here, so the stored birthday must split
    	// into at least three parts with a numeric month and day.
    	String birthday = PreferenceUtils.getString(context, "fortune_birthday", null);
    	String sign = "";
		if (birthday != null) {
			String [] array = birthday.split("/", -1);
			return CommonUtilities.getSign(Integer.parseInt(array[1]), Integer.parseInt(array[2]));
		}
		// No stored birthday gives an empty string, not null, which getFortuneGAString relies on.
		return sign;
    }

    private static String getGAStringOfFortuneEnabled(Context context) {
    	// Enabled gives an empty string, so only the disabled state adds text to the combined
    	// label.
    	return isFortuneEnabled(context) ? "" : "未設定";
    }

    /**
     * AlarmがつかえるかどうかをAlarmManagerのバージョンで判定する.
     * API31以上ではSCHEDULE_EXACT_ALARMが許可されていないと正確なアラームを設定できない
     *
     * @param context コンテキスト
     * @return true: つかってよい/つかえるバージョンより古い
     */
    public static boolean isValidAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API 31 an exact alarm needs the user's exact-alarm permission; below that the check
		// is skipped and the answer is always true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
			return false;
		}
		return true;
    }

    /**
     * アラームのセットをバージョンに応じたAPIで設定する.
     * Android M 以上では IDLE状態でも発火するsetExactAndAllowWhileIdleを使う
     *
     * @param context コンテキスト
     * @param alarmManager アラームマネージャ
     * @param triggerAtMillis 発火時刻(ミリ秒)
     * @param pendingIntent 発火時のインテント
     */
    public static void setAlarm(Context context, AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
		// When exact alarms are not allowed the alarm is simply not set, and the caller gets no
		// signal.
		if (!isValidAlarm(context)) {
			return;
		}
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the AllowWhileIdle
    		// form still fires in Doze.
    		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    	} else {
    		alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    	}
    }

    /**
     * 保存データからPUSH設定に関しての条件変換する.
     *
     * @param conditionNumber 保存されている条件値
     * @return 条件値. 該当しない場合は-1
     */
    public static int getPushCondition (int conditionNumber){
		int condition = -1;
		// Passes the seven known thresholds 0, 10, 30, 50, 70, 90 and 100 through unchanged, and
		// anything else becomes -1. Unlike makeConditionStr, 0 is a recognised value here.
		switch (conditionNumber) {
		case 0:
			condition = 0;
			break;
		case 10:
			condition = 10;
			break;
		case 30:
			condition = 30;
			break;
		case 50:
			condition = 50;
			break;
		case 70:
			condition = 70;
			break;
		case 90:
			condition = 90;
			break;
		case 100:
			condition = 100;
			break;
		}
		return condition;
    }

    /**
     * PUSH通信可能な環境か否かを判定. 常にtrueを返す
     *
     * @param context コンテキスト
     * @return true
     */
    public static boolean hasGcmPermission(Context context) {
    	// The context is not read; the result never depends on device state.
    	return true;
	}
}
