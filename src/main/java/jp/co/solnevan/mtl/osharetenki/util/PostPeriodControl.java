package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTermDto;

/**
 * 投稿可能期間の確認処理クラス
 */
public class PostPeriodControl {
    public static final String TAG = "PostPeriodControl";

    /** 期間の開始時刻（GMTミリ秒） */
    private Long start;
    /** 期間終了時刻(GMTミリ秒) */
    private Long end;
    /** 期間削除時刻(GMTミリ秒) */
    private Long delete;

    /**
     * コンストラクタ
     */
    public PostPeriodControl() {
    }

    /**
     * コンストラクタ
     * @param dto 期間のレスポンスDTO
     */
    public PostPeriodControl(ApiResponseTermDto dto) {
        // A null dto gives null start and end, which isValid treats as valid unless a delete time
        // has passed.
        init(dto != null ? dto.start : null, dto != null ? dto.end : null, null);
    }

    /**
     * コンストラクタ
     * @param start 期間の開始（JST時刻）
     * @param end 期間の終了（JST時刻）
     */
    public PostPeriodControl(String start, String end) {
        init(start, end, null);
    }

    /**
     * コンストラクタ
     * @param dto 期間のレスポンスDTO
     * @param delete 削除時刻（JST時刻）
     */
    public PostPeriodControl(ApiResponseTermDto dto, String delete) {
        init(dto != null ? dto.start : null, dto != null ? dto.end : null, delete);
    }

    /**
     * コンストラクタ
     * @param start 期間の開始（JST時刻）
     * @param end 期間の終了（JST時刻）
     * @param delete 削除時刻（JST時刻）
     */
    public PostPeriodControl(String start, String end, String delete) {
        init(start, end, delete);
    }

    /**
     * 初期化処理
     * @param dto 期間のレスポンスDTO
     * @return PostPeriodControlインスタンス
     */
    public PostPeriodControl init(ApiResponseTermDto dto) {
        return init(dto != null ? dto.start : null, dto != null ? dto.end : null, null);
    }

    /**
     * 初期化処理
     * @param start 期間の開始（JST時刻）
     * @param end 期間の終了（JST時刻）
     * @param delete 削除時刻（JST時刻）
     * @return PostPeriodControlインスタンス
     */
    public PostPeriodControl init(String start, String end, String delete) {
        // JST→GMT変換
        this.start = CommonUtilities.parseDateStringFromJST2GMT(start);
        this.end = CommonUtilities.parseDateStringFromJST2GMT(end);
        // All three fields are replaced on every call, so an earlier delete time is dropped when
        // init(dto) is called.
        this.delete = CommonUtilities.parseDateStringFromJST2GMT(delete);
        return this;
    }

    /**
     * 投稿可能期間かチェックする
     * @param context
     * @return true:有効な期間, false:無効な期間
     */
    public boolean isValid(Context context) {
        long serverTime = PreferenceUtils.getServerTime(context);

        // 有効期限外？
        if (delete != null && delete < serverTime) return false;

        // 時間制限がない場合は有効とする
        if (start == null && end == null) return true;

        // 時刻修正状態であれば期間から有効性を判定
        if (PreferenceUtils.isCorrectServerTime()) {
            // Both bounds are exclusive. With start=1000 and end=2000, serverTime 1500 is valid,
            // but 1000 and 2000 are not.
            if (start == null) return (serverTime < end); // end が設定されているので
            else if (end == null) return (start < serverTime); // start が設定されているので
            else return (start < serverTime && serverTime < end);
        }

        // 時刻修正状態ではないので、期間のチェックは不可なので無条件で無効期間
        return false;
    }
}
