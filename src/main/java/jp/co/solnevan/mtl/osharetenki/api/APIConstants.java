package jp.co.solnevan.mtl.osharetenki.api;

/**
 * AP定数クラスを定義する
 */
public class APIConstants {

    /**デバイス区分：Android(0)*/
    static final int DEVICE_TYPE = 0;

    /**日付フォーマット*/
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**更新日時の日付フォーマット*/
    public static final String UPDATE_DATE_PATTERN = "yyyyMMddHHmmss";

    /**占い詳細APIディレクトリ*/
    static final String URL_API_DIVINATION_DETAIL = "/fortune?sign=%d&d=%04d%02d%02d";

    /**紐づけAPI*/
    static final String URL_API_REGISTER = "/push/register";
    /**通知設定API*/
    static final String URL_API_REGISTER_ALARM = "/push/register_alarm";
    /**通知削除API*/
    static final String URL_API_UNREGISTER_ALARM = "/push/unregister_alarm";


    /**おしゃれチャンネル記事配信API*/
    static final String URL_API_FASHION_CHANNEL_ARTICLE = "/api/article";
    /**おしゃれチャンネル記事詳細API*/
    static final String URL_API_FASHION_CHANNEL_DETAIL = "/article/detail/%d";
    /**おしゃれチャンネル記事表示APIディレクトリ*/
    static final String URL_API_FASHION_CHANNEL_IMP = "/api/imp";
    /**おしゃれチャンネルカテゴリ別表示APIディレクトリ*/
    static final String URL_API_FASHION_CHANNEL_CATEGORY_IMP = "/api/categoryimp";
    /**おしゃれチャンネル記事クリックAPIディレクトリ*/
    static final String URL_API_FASHION_CHANNEL_CLICK = "/api/click";

    /**コーディネーター画像アプロードAPI*/
    static final String URL_API_POST_IMAGE_URL = "/api/post_image_url";

    /**
     * AWSキー情報API
     */
    static final String URL_API_AWS_KEYS_INFO = "/api/get_keys";

    /**コーデ検索の広域エリア用API*/
    static final String URL_API_WIDE_SEARCH = "/api3/search_by_wide_area/";

    /**コーデ検索のエリア検索用API*/
    static final String URL_API_PREF_SEARCH = "/api3/search_by_pref/";

    /**コーデ検索の地図検索用API*/
    static final String URL_API_GPS_SEARCH = "/api3/search_by_llcs/";

    /**コーデ検索のワード検索用API*/
    static final String URL_API_WORD_SEARCH = "/api3/search_by_word/";

    /** ファイルのプロテクトデータ用キー表 */
    static final int[][] TBL_INDEXES = {
            new int[]{3, 2, 5, 9, 6, 1, 4, 8, 0, 7},
            new int[]{1, 8, 6, 4, 2, 5, 7, 0, 9, 3},
            new int[]{6, 3, 9, 1, 0, 7, 2, 5, 4, 8},
            new int[]{8, 9, 7, 6, 5, 2, 0, 3, 1, 4},
            new int[]{0, 1, 5, 4, 3, 6, 8, 2, 7, 9}
    };

    /** ファイルのプロテクトデータ用暗号化キー */
    public static final byte[][] KEYS = new byte[][]{
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}
    };

}
