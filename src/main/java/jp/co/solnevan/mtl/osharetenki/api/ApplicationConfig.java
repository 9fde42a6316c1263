package jp.co.solnevan.mtl.osharetenki.api;

/**
 * アプリの設定項目を保持するクラス
 */
public class ApplicationConfig {


    /**
     * 自動更新 (SDS) を間隔なしで実行するかどうか。
     */
    public static final boolean SDS_NO_INTERVAL = false;


    /**
     * デバッグログのバリデートを行うかどうか。
     */
    public static final boolean VALIDATE_DEBUG_LOG = false;
}
