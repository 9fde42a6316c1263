/*
 * Thin wrappers over android.util.Log for each level, all gated by the single isDebuggable
 * constant and prefixed with strictTag. With isDebuggable set to false, every wrapper returns
 * without logging. getVersionName looks up this package's versionName and returns an empty string
 * when the lookup fails.
 */
package jp.dm.extension.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class DeployUtils {
  /**
   * Prefix put before every message; the w(tag, tr) overload has no message and so no prefix.
   */
  public static final String strictTag = "";
  /**
   * One switch for all wrappers below; ActivityManagerUtils.trace output also depends on it.
   */
  public static final boolean isDebuggable = false;

  private DeployUtils() {
  }

  public static String getVersionName(Context context) {
    PackageManager pm = context.getPackageManager();
    // Returned unchanged when the package lookup throws NameNotFoundException.
    String versionName = "";
    try {
      PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
      versionName = packInfo.versionName;
    } catch (NameNotFoundException e) {
    }
    return versionName;
  }

  public static void v(String tag, String msg) {
    if (isDebuggable) {
      Log.v(tag, strictTag + msg);
    }
  }

  public static void v(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.v(tag, strictTag + msg, tr);
    }
  }

  public static void d(String tag, String msg) {
    if (isDebuggable) {
      Log.d(tag, strictTag + msg);
    }
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.d(tag, strictTag + msg, tr);
    }
  }

  public static void i(String tag, String msg) {
    if (isDebuggable) {
      Log.i(tag, strictTag + msg);
    }
  }

  public static void i(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.i(tag, strictTag + msg, tr);
    }
  }

  public static void w(String tag, String msg) {
    if (isDebuggable) {
      Log.w(tag, strictTag + msg);
    }
  }

  public static void w(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.w(tag, strictTag + msg, tr);
    }
  }

  /**
   * Logs only the throwable.
   */
  public static void w(String tag, Throwable tr) {
    if (isDebuggable) {
      Log.w(tag, tr);
    }
  }

  public static void e(String tag, String msg) {
    if (isDebuggable) {
      Log.e(tag, strictTag + msg);
    }
  }

  public static void e(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.e(tag, strictTag + msg, tr);
    }
  }
}
