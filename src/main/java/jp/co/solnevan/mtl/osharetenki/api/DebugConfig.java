/*
 * Holds compile-time constant flags: the debug API is off and crash reporting is on.
 */
package jp.co.solnevan.mtl.osharetenki.api;

public class DebugConfig {

    /**
     * デバッグ用APIを使うかどうか
     */
    public static final boolean IS_DEBUG_API = false;
    /**
     * クラッシュエネブル or disable
     */
    public static final boolean ENABLE_CRASHLYTICS = true;

}
