/*
 * Wraps a URL string and classifies it by prefix as in-app, HTTP(S) or other, and strips the
 * in-app prefix for callers. isInApp and isHttp call methods on the string directly, while
 * getUrlScheme returns null when the string is null.
 */
package jp.co.solnevan.mtl.osharetenki.util;

/**
 * URLスキーム解析用.
 */
public class UrlScheme {

    /** アプリ内遷移用スキーム */
    public static final String IN_APP = "osharetenki://";
    /** HTTPスキーム */
    public static final String HTTP = "http://";
    /** HTTPSスキーム */
    public static final String HTTPS = "https://";
    /** MAILスキーム */
    public static final String MAIL = "mailto:";

    /** サポートMail */
    public static final String MAIL_SUPPORT = MAIL + "support@mail.example";

    /** スキーム文字列 */
    private String urlScheme;

    /**
     * コンストラクタ.
     * @param urlScheme
     *  スキーム文字列
     */
    public UrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    /**
     * In-Appスキーマかどうか.
     * @return
     *  In-Appスキーマの場合true
     */
    public boolean isInApp() {
        return urlScheme.startsWith(IN_APP);
    }

    /**
     * HTTP(S)スキーマかどうか.
     * @return
     *  HTTP(S)スキーマの場合true
     */
    public boolean isHttp() {
        return urlScheme.startsWith(HTTP) || urlScheme.startsWith(HTTPS);
    }

    /**
     * スキーム文字列を取得する.
     * @return
     *  In-Appスキーマの場合はスキーマを除いた文字列、それ以外はそのままの文字列
     */
    public String getUrlScheme() {
        return urlScheme == null ? null : (isInApp() ? urlScheme.replace(IN_APP, "") : urlScheme);
    }

}
