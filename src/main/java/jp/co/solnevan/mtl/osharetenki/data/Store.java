/*
 * Keeps the app's settings and cached data as Java-serialized objects in app-private files, one
 * file name per item, with SharedPreferences used only for the first-launch flag. Every public
 * save and load goes through saveStorageObject and loadStorageObject, and most loaders turn a
 * missing or unreadable file into a default value instead of null. Several loaders also migrate
 * older storage: the old fashion type and weather files are deleted after being read, and the
 * single widget map file is split into one file per widget ID. Area list, timer, widget and banner
 * access each share a dedicated lock, so their loads and saves on one item are serialized. The
 * area-list change flag is raised by saveAreaList and cleared only by intiIsAreaListChanged, so
 * callers can poll it between those two calls.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.dm.extension.utils.DeployUtils;

/**
 * ストレージ制御クラス
 *
 */
public class Store {

    private static final String TAG = "Store";
    public static final String OLD_FILENAME_LAST_INFO_DATE = "LastInfoDate.dat";
    public static final String OLD_FILENAME_VERSION_NAME = "VersionName.dat";

    /** 外部アプリ起動制御用 */
    public static final String FILENAME_UNLOCK = "OuterApp.dat";

    private static final String WEATHERMAP_FILENAME = "WeatherMap.dat";
    /** アバターパターン */
    public static final String AVATARPATTERN_FILENAME = "AvatarPattern.dat";
    private static final String AREALIST_FILENAME = "AreaList.dat";
    private static final String LAUNCH_COUNT_FILENAME = "LaunchCount.dat";
    private static final String FILE_NAME_HISTORY_LIST = "HistoryList.dat";
    /**
     * Static and shared by the whole process; it stays true from the first saveAreaList until
     * intiIsAreaListChanged runs, whether or not that save succeeded.
     */
    private static boolean mIsAreaListChanged = false;

    public static boolean isAreaListChanged() {
        return mIsAreaListChanged;
    }

    public static void intiIsAreaListChanged(){
        mIsAreaListChanged = false;
    }
    /**
     * ファイル存在チェック
     * @param c
     * @param fileName
     * @return true=ファイル有り, false=ファイル無し
     */
    public static boolean isFileExists(Context c, String fileName){
        // A null context or a null or empty name counts as "not present" rather than throwing.
        if(c == null || TextUtils.isEmpty(fileName)){
            return false;
        }
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileInput and openFileOutput use.
        File f = c.getFileStreamPath(fileName);
        return f.exists();
    }

    /**
     * ファイル削除
     * @param c
     * @param fileName
     */
    public static void deleteFile(Context c, String fileName){
        if(c == null || TextUtils.isEmpty(fileName)){
            return;
        }
        File f = c.getFileStreamPath(fileName);
        // Deleting a file that is absent is a silent no-op, and the result of delete() is not
        // reported to the caller.
        if(!f.exists()) return;
        f.delete();
    }


    /**
     * エリアオブジェクト取得
     * @param c
     * @return
     */
    public static AreaData loadAreaOld(Context c){
        // Reads the older single-area file; the blank AreaData built below is what loadTimer uses
        // as its default area when no timer has been saved.
        if(c == null) return null;
        AreaData d = null;
        try {
            d = (AreaData)loadStorageObject(c, "Areadata.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(d == null){
            d = new AreaData("", "", null);
        }
        return d;
    }

    /** エリア保存用ロックオブジェクト */
    private static final Object mAreaListLock = new Object();

    /**
     * エリアリスト保存
     * エリアリストに変更が生じた場合、このメソッドを実行する
     * @param c
     * @param list
     */
    public static boolean saveAreaList(Context c, List<AreaData> list){
        // The flag is raised before the write and inside the same lock that loadAreaList takes, so
        // a reader never sees a half-written area list from this method.
        synchronized (mAreaListLock) {
            mIsAreaListChanged = true;
            return saveStorageObject(c, AREALIST_FILENAME, list);
        }
    }

    /**
     * エリアリスト取得
     * @param c
     * @return
     */
    public static List<AreaData> loadAreaList(Context c){
        synchronized (mAreaListLock) {
            List<AreaData> d = null;
            try {
                d = (List<AreaData>)loadStorageObject(c, AREALIST_FILENAME);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing, corrupt or wrongly typed file all yield an empty, modifiable list, so
            // callers never get null.
            if(d == null){
                d = new ArrayList<AreaData>();
            }
            return d;
        }
    }

    /**
     * （旧）ファッションタイプを取得
     * @param c
     */
    public static int loadFashionTypeOld(Context c){
        Integer ret = null;
        try {
            ret = (Integer)loadStorageObject(c, "fashionType.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means no old value was stored; when a value is found the old file is removed, so a
        // second call returns -1.
        if(ret == null){
            ret = -1;
        }else{
            // 旧ファイルを削除
            try {
                // Deletion errors are swallowed because the value has already been read and is
                // returned regardless.
                File f = c.getFileStreamPath("fashionType.txt");
                if(f.exists()){
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * twitterのトークンを保存
     * @param c
     * @param token
     * @param tokenSecret
     * @return
     */
    public static boolean saveTwitterToken(Context c, String token, String tokenSecret){
        TwitterTokenData data = new TwitterTokenData(token, tokenSecret);
        return saveStorageObject(c, "TwitterTokenData.dat", data);
    }

    /**
     * twitterのトークンを取得
     * @param c
     * @return
     */
    public static TwitterTokenData loadTwitterToken(Context c){
        TwitterTokenData d = null;
        try {
            d = (TwitterTokenData)loadStorageObject(c, "TwitterTokenData.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a stored token the caller gets an object holding null token and secret rather
        // than null itself.
        if(d == null){
            d = new TwitterTokenData(null, null);
        }
        return d;
    }

    /**
     * タイマー設定保存
     * @param c
     * @param area
     * @param flg
     * @param week_flg
     * @param week_start
     * @param week_end
     * @param minute
     * @return
     */
    public static final boolean saveTimer(Context c, AreaData area, boolean flg, int week_flg,
            int week_start, int week_end, int minute){

        // Convenience overload that packs the fields into a TimerData and delegates to the locked
        // saveTimer below.
        return saveTimer(c, new TimerData(flg, area, week_flg, week_start, week_end, minute));
    }

    /** タイマーデータ保存用ロックオブジェクト */
    private static final Object mTimerDataLock = new Object();

    /**
     * タイマー設定保存
     * @param c
     * @param d
     * @return
     */
    public static final boolean saveTimer(Context c, TimerData d){
        // Null arguments are rejected before the lock is taken, returning false without touching
        // the file.
        if(c== null || d == null) return false;
        synchronized (mTimerDataLock) {
            return saveStorageObject(c, "TimerData.dat", d);
        }
    }

    /**
     * タイマーデータ取得
     * @param c
     * @return
     */
    public static TimerData loadTimer(Context c){
        synchronized (mTimerDataLock) {
            TimerData d = null;
            try {
                d = (TimerData)loadStorageObject(c, "TimerData.dat");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The default timer is built fresh on each call and not written back, so until a timer
            // is saved, repeated calls can each pick a different minute.
            if(d == null){
                // 0, 15, 30, 45の中からどれかをランダムに取得
                int[] set = {0, 15, 30, 45};
                Random random = new Random();
                // The default starts with push turned off and uses loadAreaOld for the area; the
                // remaining numbers are passed to TimerData as they stand.
                d = new TimerData(false, loadAreaOld(c), 127, 0, 7,
                        set[random.nextInt(set.length)]);
            }
            return d;
        }
    }

    /**
     * アラーム登録済み保存
     * @param c
     * @param flg
     * @return
     */
    public static final boolean saveTimerRegistered(Context c, boolean flg){
        // The boolean is autoboxed to a Boolean before serialization, which is what
        // loadTimerRegistered casts back to.
        return saveStorageObject(c, "TimerRegistered.dat", flg);
    }

    /**
     * アラーム登録済み取得
     * @param c
     * @return
     */
    public static final Boolean loadTimerRegistered(Context c){
        // Returns null when the file is absent or unreadable, so callers must handle a null
        // Boolean rather than assume false.
        Boolean d = (Boolean)loadStorageObject(c, "TimerRegistered.dat");
        return d;
    }

    /**
     * プッシュON/OFFチェック
     * @param c
     * @return
     */
    public static boolean isPushOn(Context c){
        // loadTimer never returns null, so reading push_flg needs no null check; with no saved
        // timer this reports false.
        TimerData d = loadTimer(c);
        return d.push_flg;
    }

    /**
     * 天気取得日時保存
     * @param c
     * @param s
     * @return
     */
    public static boolean saveWeatherUpdated(Context c, String s){
        return saveStorageObject(c, "WeatherUpdated2.dat", s);
    }

    /**
     * 天気取得日時取得
     * @param c
     * @return
     */
    public static String loadWeatherUpdated(Context c){
        String s = null;
        try {
            s = (String)loadStorageObject(c, "WeatherUpdated2.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string stands for "never fetched", so callers can compare or parse without a
        // null check.
        return s == null ? "" : s;
    }

    /**
     * 天気取得データ保存
     */
    public static boolean saveWeatherDataMap(Context c, Map<String, WeatherData> map){
        return saveStorageObject(c, WEATHERMAP_FILENAME, map);
    }

    public static Map<String, WeatherData> loadWeatherDataMap(Context c){
        Map<String, WeatherData> m = null;
        try {
            // The map is keyed by String; loading replaces the whole map, so callers that change
            // it must save the full map back.
            m = (Map<String, WeatherData>)loadStorageObject(c, WEATHERMAP_FILENAME);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if(m == null){
            DeployUtils.d(TAG, "load weatherMap null");
            m = new HashMap<String, WeatherData>();
            // マップが生成されていない場合に、旧天気ストレージを削除
            loadWeatherDataOld(c);
        }
        return m;
    }

    private static String loadWeatherDataOld(Context c){
        String s = null;
        File f = null;
        FileInputStream fin = null;
        try {
            f = c.getFileStreamPath("weather_data.dat");
            // No old file means nothing to migrate and nothing to delete.
            if(!f.exists()) return null;
            fin = c.openFileInput("weather_data.dat");
            byte[] b = new byte[fin.available()];
            fin.read(b);
            // Builds the text with the platform default charset from however many bytes
            // available() reported.
            s = new String(b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the method returns before the deletion step below, so the old file
            // stays for a later attempt.
            return s;
        } finally {
            try {
                if(fin != null) fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Deletion runs only after a read that raised no exception, and any failure here is
        // ignored.
        try {
            // データは一応残し、ファイルを削除
            if(f.exists()){
                f.delete();
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 起動回数インクリメント
     */
    public static int incLaunchCount(Context c){
        Integer count = null;
        try {
            // Starts from the stored Integer; a missing or unreadable file gives null and is
            // treated as the first launch.
            count = (Integer)loadStorageObject(c, LAUNCH_COUNT_FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First launch writes 1 and returns 1; a failed write falls through to return 0.
        if(count == null){
            if(saveStorageObject(c, LAUNCH_COUNT_FILENAME, 1)){
                return 1;
            }
        }else{
            // The count stops growing once it passes 6: a stored 6 becomes 7, and from then on 7
            // is returned with no further write, e.g. 3 becomes 4 and is saved, 7 stays 7.
            if(count > 6){
                return count;
            }
            count += 1;
            if(saveStorageObject(c, LAUNCH_COUNT_FILENAME, count)){
                return count;
            }
        }
        // 0 signals that the new count could not be saved.
        return 0;
    }

    /**
     * 起動回数取得
     * @param c
     * @return
     */
    public static int getLaunchCount(Context c){
        try {
            // Checking existence first returns 0 without logging a not-found message for a fresh
            // install.
            if(!c.getFileStreamPath(LAUNCH_COUNT_FILENAME).exists()){
                return 0;
            }
            // If the file exists but cannot be read, unboxing the null result throws a
            // NullPointerException, which the catch below turns into 0.
            return (Integer)loadStorageObject(c, LAUNCH_COUNT_FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 起動回数リセット
     * @param c
     */
    public static boolean resetLaunchCount(Context c){
        // Overwrites with 0, so the next incLaunchCount loads 0 and stores 1.
        return saveStorageObject(c, LAUNCH_COUNT_FILENAME, new Integer(0));
    }

    /**
     * 現在のバージョンを保存
     * @param c
     */
    public static boolean saveCurrentVersion(Context c){
        // Stores whatever version name CommonUtilities reports for the running app, overwriting
        // any earlier value.
        return saveStorageObject(c, "CurrentVersion.dat", CommonUtilities.getVersionName(c));
    }

    /**
     * 保存されているバージョンを取得
     * @param c
     */
    public static String loadCurrentVersion(Context c){
        String savedCurrentVersion = null;
        try {
            savedCurrentVersion = (String)loadStorageObject(c, "CurrentVersion.dat");
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception from the cast reaches here and yields an empty string; a missing
            // or unreadable file gives null and therefore "0.0.0".
            savedCurrentVersion = "";
        }
        return savedCurrentVersion != null ? savedCurrentVersion : "0.0.0";
    }

    /**
     * 初回起動かどうか
     * @param c
     * @return 初回ならtrue
     */
    public static boolean isFirstLaunch(Context c){
        // Uses SharedPreferences rather than a serialized file, under its own preference file name
        // and key.
        SharedPreferences pref = c.getSharedPreferences("recruit_tenki", Context.MODE_PRIVATE);
        boolean b = pref.getBoolean("first_launch", true);
        if(b) {
            // The flag is cleared on the first call itself, so only that one call returns true and
            // every later call returns false; commit writes synchronously before returning.
            pref.edit().putBoolean("first_launch", false).commit();
        }
        return b;
    }

    /**
     * プッシュ通知で起動したかどうかを保存
     * @param c
     * @param flg
     */
    public static boolean savePushLaunch(Context c, boolean flg){
        // The stored flag persists until overwritten, so callers must save false again once the
        // push launch has been handled.
        return saveStorageObject(c, "PushLaunch.dat", new Boolean(flg));
    }

    /**
     * プッシュ通知で起動したかどうかをロード
     * @param c
     */
    public static boolean loadPushLaunch(Context c){
        Boolean flg = null;
        try {
            flg = (Boolean)loadStorageObject(c, "PushLaunch.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or unreadable file reads as false.
        return flg != null ? flg : false;
    }

    /**
     * 履歴リスト取得
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadHistoryList(Context c) {
        List<String> list = null;
        try {
            // The list is replaced as a whole; saveHistoryList must be called with the full list
            // to persist changes.
            list = (List<String>)Store.loadStorageObject(c, FILE_NAME_HISTORY_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(list == null){
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * 履歴リスト保存
     * @param list
     * @return 成功フラグ
     */
    public static boolean saveHistoryList(Context c, List<String> list) {
        return Store.saveStorageObject(c, FILE_NAME_HISTORY_LIST, list);
    }

    public static boolean deleteHistoryList(Context c){
        // Returns false both when the file was absent and when deletion failed.
        return deleteObjectFile(c, FILE_NAME_HISTORY_LIST);
    }

    /**
     * 天気データロード時間保存
     * @param c
     * @param time
     */
    public static boolean saveWeatherDataLoadTime(Context c, long time){
        return Store.saveStorageObject(c, "WeatherDataLoadTime.dat", new Long(time));
    }
    /**
     * 天気データロード時間取得
     * @param c
     */
    public static long loadWeatherDataLoadTime(Context c){
        Long time = null;
        try {
            time = (Long)Store.loadStorageObject(c, "WeatherDataLoadTime.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 means no load time has been recorded.
        return time != null ? time : 0;
    }

    /**
     * 外部アプリ起動制御保存
     */
    public static boolean saveOuterApp(Context c, Map<String, Boolean> map){
        return Store.saveStorageObject(c, FILENAME_UNLOCK, map);
    }

    /**
     * 外部アプリ起動制御取得
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> loadOuterApp(Context c){
        Map<String, Boolean> map = null;
        try {
            // Keys are Strings mapped to Booleans; an absent file yields an empty map that callers
            // can fill and pass to saveOuterApp.
            map = (Map<String, Boolean>)Store.loadStorageObject(c, FILENAME_UNLOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(map == null){
            map = new HashMap<String, Boolean>();
        }
        return map;
    }

    /** ウィジェットデータ保存用ロックオブジェクト */
    private static final Object mWidgetDataLock = new Object();

    /**
     * ウィジェット設定を保存
     * @param c
     */
    public static final boolean saveWidgetData(Context c, int widget_id, WidgetData d){
        synchronized (mWidgetDataLock) {
            // Each widget ID gets its own file name, e.g. ID 12 is stored in "Widget_12.dat",
            // which loadWidgetList later finds by its "Widget_" prefix.
            return saveStorageObject(c, "Widget_"+widget_id+".dat", d);
        }
    }

    /**
     * ウィジェット設定を取得
     * @param c
     * @param widget_id
     * @return
     */
    public static final WidgetData loadWidgetData(Context c, int widget_id){
        synchronized (mWidgetDataLock) {
            String fileName = "Widget_" + widget_id + ".dat";
            // 旧ウィジェット取得
            Map<Integer, WidgetData> m = loadWidgetOld(c);
            if(m != null){
                WidgetData data = null;
                if(m.containsKey(widget_id)){
                    data = m.get(widget_id);
                }
                // 個別に保存
                for (Map.Entry<Integer, WidgetData> iterator : m.entrySet()) {
                    // saveWidgetData takes mWidgetDataLock again; Java monitors are reentrant, so
                    // this nested call on the same thread does not block.
                    saveWidgetData(c, iterator.getKey(), iterator.getValue());
                }
                // 旧保存データは削除
                deleteObjectFile(c, "Widget.dat");
                // Example: old map {3: A, 5: B} and a request for 5 writes Widget_3.dat and
                // Widget_5.dat, deletes Widget.dat and returns B directly.
                if(data != null){
                    return data;
                }
            }

            // ID毎のウィジェットデータを取得
            WidgetData d = null;
            try {
                d = (WidgetData)loadStorageObject(c, fileName);
                // Unlike most loaders here, no default is built: null tells the caller there are
                // no settings for this widget ID.
                if(d == null){
                    // 失敗
                    return null;
                }
                DeployUtils.d(TAG, "ウィジェットデータ読み込み成功");
            } catch (Exception e) {
                // 失敗
                return null;
            }
            return d;
        }
    }

    /**
     * ウィジェット設定を削除
     * @param c
     * @param widget_id
     * @return true:成功　false:失敗
     */
    public static final boolean deleteWidgetData(Context c, int widget_id){
        synchronized (mWidgetDataLock) {
            return deleteObjectFile(c, "Widget_" + widget_id + ".dat");
        }
    }

    /**
     * ウィジェット全取得
     * @param c
     * @return
     */
    @SuppressWarnings("unchecked")
    private static Map<Integer, WidgetData> loadWidgetOld(Context c){
        Map<Integer, WidgetData> m = null;
        try {
            m = (Map<Integer, WidgetData>)Store.loadStorageObject(c, "Widget.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty map stands for "no old widget file", letting loadWidgetData iterate without a
        // null check.
        if(m == null){
            m = new HashMap<Integer, WidgetData>();
        }
        return m;
    }

    /**
     * ウィジェットの設定ファイル一覧を取得
     * @param c
     * @return
     */
    public static final List<String> loadWidgetList(Context c){
        synchronized (mWidgetDataLock) {
            try {
                // Lists every name in the private files directory; null from list() is passed on
                // as null rather than an empty list.
                String[] files =  c.getFilesDir().list();
                if(files == null){
                    return null;
                }
                DeployUtils.d(TAG, "ウィジェットリスト：" + files.toString());
                List<String> list = new ArrayList<String>();
                for (String string : files) {
                    // The underscore keeps the old combined "Widget.dat" out of the result, so
                    // only per-ID files are returned.
                    if(string.startsWith("Widget_")){
                        list.add(string);
                    }
                }
                return list;
            } catch (Exception e) {
                // Any exception is reported as null, the same as an unreadable directory.
                return null;
            }
        }
    }

    /**
     * ウィジェットアラームタイム保存
     * @param c
     * @param time
     * @return
     */
    public static final boolean saveWidgetAlarmTime(Context c, long time){
        // The long is autoboxed to a Long, matching the cast in loadWidgetAlarmTime.
        return saveStorageObject(c, "widgetalarm.dat", time);
    }

    /**
     * ウィジェットアラームタイム取得
     * @param c
     * @return
     */
    public static final long loadWidgetAlarmTime(Context c){
        Long time = (Long)loadStorageObject(c, "widgetalarm.dat");
        // 0 means no alarm time has been saved.
        return time == null ? 0 : time;
    }

    /** バナーデータ保存用ロックオブジェクト */
    private static final Object mBannerDataLock = new Object();

    /**
     * バナー広告データ保存
     * @param c
     */
    public static final boolean saveBanner(Context c, BannerControlData d){
        synchronized (mBannerDataLock) {
            return saveStorageObject(c, "BannerControlData.dat", d);
        }
    }

    /**
     * バナー広告データ取得
     * @param c
     */
    public static BannerControlData loadBanner(Context c){
        synchronized (mBannerDataLock) {
            // Done inside the banner lock so a concurrent saveBanner cannot interleave with this
            // read.
            BannerControlData d = (BannerControlData)loadStorageObject(c, "BannerControlData.dat");
            if(d == null){
                // Without a stored file the caller gets a BannerControlData built from 0 rather
                // than null.
                d = new BannerControlData(0);
            }
            return d;
        }
    }

    /**
     * オブジェクトをファイルに保存する<br>
     * @param c コンテキスト
     * @param fileName ファイル名
     * @param obj オブジェクト
     * @return true:成功　false:失敗
     */
    private static boolean saveStorageObject(Context c, String fileName, Object obj){
        // Null context, empty name or null object each return false before any file is opened, so
        // an existing file is left untouched.
        if(c == null) return false;
        if(fileName == null || fileName.length() <= 0) return false;
        if(obj == null) return false;

        DeployUtils.d(TAG, "START save " + fileName);

        boolean flg = false;
        FileOutputStream fstr = null;
        ObjectOutputStream ostr = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so a write that fails after this point
            // can leave the file shorter or unreadable, and later loads then fall back to their
            // defaults.
            fstr = c.openFileOutput(fileName, Context.MODE_PRIVATE);
            ostr = new ObjectOutputStream(fstr);
            ostr.writeObject(obj);
            ostr.flush();
            // Success is reported only after both writeObject and flush returned; an object that
            // cannot be serialized raises an IOException and leaves this false.
            flg = true;
            DeployUtils.d(TAG, "save " + fileName + " succeed!" );
        } catch (FileNotFoundException e) {
            DeployUtils.d(TAG, "FILE: " + fileName + " not found");
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            try {
                // Closing the object stream also closes the file stream beneath it; the second
                // close below covers the case where the object stream was never created.
                if(ostr != null) ostr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(fstr != null) fstr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flg;
    }

    /**
     * ファイルからオブジェクトを取得する<br>
     * @param c コンテキスト
     * @param fileName ファイル名
     * @return オブジェクト
     */
    private static Object loadStorageObject(Context c, String fileName){

        // Unlike saving, the name is not checked here; every caller passes a fixed or built name.
        if(c == null) return null;

        DeployUtils.d(TAG, "START load " + fileName);

        Object obj = null;
        FileInputStream fstr = null;
        ObjectInputStream ostr = null;
        try {
            // A missing file raises FileNotFoundException, logged below, so absence and corruption
            // both come back as null.
            fstr = c.openFileInput(fileName);
            ostr = new ObjectInputStream(fstr);
            // Returns whatever type was serialized; each caller casts it, so a file written with
            // another type surfaces as a ClassCastException in the caller.
            obj = ostr.readObject();
            DeployUtils.d(TAG, "load object " + fileName + " succeed!");
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            DeployUtils.d(TAG, "FILE: " + fileName + " not found");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
            try {
                if(ostr != null) ostr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(fstr != null) fstr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null here covers every failure case: no context, no file, corrupt data or an unknown
        // class.
        return obj;
    }

    /**
     * データファイル削除<br>
     * @param c コンテキスト
     * @param fileName ファイル名
     */
    public static final boolean deleteObjectFile(Context c, String fileName){
        DeployUtils.d(TAG, "START delete " + fileName);
        try {
            // A null context throws here and is caught, returning false.
            File f = c.getFileStreamPath(fileName);
            if(f.exists()) {
                DeployUtils.d(TAG, "delete " + fileName);
                // Returns the result of delete(), so true means the file existed and was actually
                // removed.
                return f.delete();
            }else{
                DeployUtils.d(TAG, "delete file " + fileName + "does not found.");
            }
        } catch (Exception e) {
            return false;
        }
        // Reached only when the file did not exist, which callers see as the same false as a
        // failed deletion.
        return false;
    }
}
