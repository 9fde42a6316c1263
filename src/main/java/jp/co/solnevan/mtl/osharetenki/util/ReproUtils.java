/*
 * Groups display labels for user-profile values, JST-based lookups of the current weekday and
 * three-hour time band, a first-launch check, and a set of methods with empty bodies. Each enum
 * keeps a code or key next to a label, and its toString returns the label, so string concatenation
 * shows the label rather than the constant name. The static value and nowValue helpers scan
 * values() linearly and return null when nothing matches. The tracking and profile methods, the
 * messaging service and the nested helper classes accept arguments but do nothing with them.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ReproUtils {

    /* debug */
    private static final boolean isValid = false;
    public static final String TAG = "ReproUtils";

    /**
     * プッシュ通知の発生条件
     */
    public enum NotificationCondition {
        /**
         * The code is a precipitation-probability threshold in percent, with All at 0. The label
         * is the Japanese text shown for it.
         */
        All(0, "常に通知"),
        At10(10, "降水確率10%以上"),
        At30(30, "降水確率30%以上"),
        At50(50, "降水確率50%以上"),
        At70(70, "降水確率70%以上"),
        At90(90, "降水確率90%以上"),
        At100(100, "降水確率100%");

        private final int code;
        private final String value;

        private NotificationCondition(int code, String value) {
            this.code = code;
            this.value = value;
        }

        /**
         * コードから文字列を取得する
         * @param code
         * @return
         */
        public static String value(int code) {
            // Only exact codes match, so 20 or -1 returns null rather than the nearest threshold.
            for (NotificationCondition condition : NotificationCondition.values()) {
                if (condition.code == code) {
                    return condition.value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * YesまたはNo
     */
    public enum YesOrNo {
        Yes("あり"),
        No("なし");

        private final String value;

        private YesOrNo(String value) {
            this.value = value;
        }

        /**
         * Maps true to the Yes label and false to the No label. There is no null case because the
         * argument is a primitive.
         */
        public static String value(boolean value) {
            if (value) {
                return Yes.toString();
            }

            return No.toString();
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * 言語
     */
    public enum Language {
        Japanese("ja", "日本語"),
        English("en", "English");

        private final String key;
        private final String value;

        private Language(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * キーから文字列を取得する
         * @param key
         * @return
         */
        public static String value(String key) {
            // A null or unknown key such as "fr" returns null. Null does not throw, because equals
            // is called on the constant's own key.
            for (Language language : Language.values()) {
                if (language.key.equals(key)) {
                    return language.value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * 曜日
     */
    public enum DayOfWeek {
        Sunday(Calendar.SUNDAY, "日"),
        Monday(Calendar.MONDAY, "月"),
        TuesDay(Calendar.TUESDAY, "火"),
        WednesDay(Calendar.WEDNESDAY, "水"),
        ThursDay(Calendar.THURSDAY, "木"),
        FriDay(Calendar.FRIDAY, "金"),
        SaturDay(Calendar.SATURDAY, "土");

        private final int week;
        private final String value;

        private DayOfWeek(int week, String value) {
            this.week = week;
            this.value = value;
        }

        /**
         * 現在の曜日を文字列で取得する
         * @return
         */
        public static String nowValue() {
            // The weekday is taken in Asia/Tokyo time whatever the device zone is.
            // Calendar.DAY_OF_WEEK is always 1 to 7 and all seven are listed, so a label is always
            // found.
            Calendar calendar = getCalendarForJst();
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
                if (dayOfWeek.week == week) {
                    return dayOfWeek.value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Eight three-hour bands covering the whole day, with start inclusive and end exclusive.
     */
    public enum TimeSpan {
        S00(0, 3, "0:00-3:00"),
        S03(3, 6, "3:00-6:00"),
        S06(6, 9, "6:00-9:00"),
        S09(9, 12, "9:00-12:00"),
        S12(12, 15, "12:00-15:00"),
        S15(15, 18, "15:00-18:00"),
        S18(18, 21, "18:00-21:00"),
        S21(21, 24, "21:00-24:00");

        private final int start;
        private final int end;
        private final String value;

        private TimeSpan(int start, int end, String value) {
            this.start = start;
            this.end = end;
            this.value = value;
        }

        public static String nowValue() {
            Calendar calendar = getCalendarForJst();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            for (TimeSpan timeSpan : TimeSpan.values()) {
                // For example, hour 9 fails S06 because 9 < 9 is false, and it matches S09.
                // HOUR_OF_DAY runs from 0 to 23, so the 21-24 band catches the last hours and the
                // null return is not reached.
                if (timeSpan.start <= hour && hour < timeSpan.end) {
                    return timeSpan.value;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * ON/OFF
     */
    public enum Switch {
        ON("ON"),
        OFF("OFF");

        private final String value;

        private Switch(String value) {
            this.value = value;
        }

        /**
         * Maps true to ON and false to OFF, returning the label string rather than the enum
         * constant.
         */
        public static String value(boolean value) {
            if (value) {
                return ON.toString();
            }

            return OFF.toString();
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * プロファイル
     */
    public enum Profile {
        /**
         * 初回起動時間
         */
        FirstBootTime("first_boot_time", "初回起動時間"),

        /**
         * 初回起動曜日
         */
        FirstBootDayOfWeek("first_boot_day_of_week", "初回起動曜日"),

        /**
         * OS側の位置情報許諾
         */
        LocationInfoPermission("location_info_permission", "OS側の位置情報許諾"),

        /**
         * OS側のプッシュ通知許諾
         */
        PushNotificationPermission("push_notification_permission", "OS側のプッシュ通知許諾"),

        /**
         * アプリ設定プッシュ許諾
         */
        pushPermission("push_permission", "アプリ設定プッシュ許諾"),

        /**
         * プッシュ時間
         */
        PushTime("push_time", "プッシュ時間"),

        /**
         * エリア
         */
        PushArea("push_area", "エリア"),

        /**
         * 通知条件
         */
        PushCondition("push_conditions", "通知条件"),

        /**
         * アプリバージョン
         */
        Version("version", "アプリバージョン"),

        /**
         * 言語
         */
        Language("language", "言語"),

        /**
         * 解錠経験の有無
         */
        UnlockExperience("unlock_experience", "解錠経験の有無"),

        /**
         * 未解錠数
         */
        LockCount("lock_count", "未解錠数"),

        /**
         * 星座
         */
        ZodiacSigns("zodiac_signs", "星座");

        /**
         * key is the snake_case profile identifier returned by key(). name is the Japanese label
         * returned by toString, separate from the enum's built-in name().
         */
        private final String key;
        private final String name;

        private Profile(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String key() {
            return this.key;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * ファーストローンチ
     * @return
     */
    public static boolean isFirstLaunch(Context context) {
        // A null context is reported as not a first launch.
        if (context == null) {
            return false;
        }

        // Reads a private preferences file with a default of true, so a device where first_launch
        // was never written counts as a first launch.
        return context.getSharedPreferences("recruit_tenki", Context.MODE_PRIVATE).getBoolean("first_launch", true);
    }

    // No-op stubs
    public static void init(Application application) {
    }

    public static void setConfigProfile(Context context) {
    }

    public static void setFirstBootProfile(Context context) {
    }

    public static void setIntUserProfile(String key, int value) {
    }

    public static void setLocationInfoPermissionProfile(Context context) {
    }

    public static void setProfile(Context context) {
    }

    public static void setPushProfile(Context context) {
    }

    public static void setSignProfile(Context context) {
    }

    public static void setStringUserProfile(String key, String value) {
    }

    public static void setUnlockProfile(Context context) {
    }

    public static void setUserID(String userId) {
    }

    /**
     * Like the methods around it, this has an empty body: the event name is dropped and nothing is
     * recorded.
     */
    public static void track(String eventName) {
    }

    /**
     * The three trackViewContent overloads differ only in whether category and name are ints or
     * strings, and all of them are empty.
     */
    public static void trackViewContent(String contentId, int category, int name) {
    }

    public static void trackViewContent(String contentId, String category, int name) {
    }

    public static void trackViewContent(String contentId, String category, String name) {
    }

    /**
     * Get a java.util.Calendar for JST
     * @return
     */
    private static Calendar getCalendarForJst() {

        // getInstance captures the current time, and setting the zone afterwards makes later field
        // reads use Tokyo time. For example, 16:00 UTC reads as hour 1 of the next day, so
        // TimeSpan gives 0:00-3:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return calendar;
    }

    /**
     * Both callbacks pass straight to FirebaseMessagingService and add no handling of tokens or
     * messages.
     */
    public static class ReproFirebaseMessagingService extends FirebaseMessagingService {
        @Override
        public void onNewToken(String token) {
            super.onNewToken(token);
        }

        @Override
        public void onMessageReceived(RemoteMessage message) {
            super.onMessageReceived(message);
        }
    }

    /**
     * Package-private helper with an empty static method, so calls through it have no effect.
     */
    static class JobIDManager {
        static void setJobIDs(List<Integer> jobIds) {
        }
    }

    static class ViewContentProperties {
        static void setContentCategory(String category) {
        }

        static void setContentName(String name) {
        }
    }

    /**
     * Every method here has an empty body, so setup, recording and tracking calls do nothing.
     */
    static class Repro {
        static void setIntUserProfile(String key, Integer value) {
        }

        static void setPushRegistrationID(String registrationId) {
        }

        static void setStringUserProfile(String key, String value) {
        }

        static void setUserID(String userId) {
        }

        static void setup(Context context, String token) {
        }

        static void startRecording() {
        }

        static void track(String eventName) {
        }

        static void trackViewContent(String contentId, ViewContentProperties properties) {
        }
    }

}
