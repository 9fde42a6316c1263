/*
 * Keeps one process-wide map from numeric loading identifiers to cancellation flags, reached
 * through a lazily created singleton. Creation of the instance is serialized on a dedicated lock
 * object.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import java.util.HashMap;

/**
 * 読み込みのキャンセル状態をキーごとに保持するシングルトン
 */
public class CanceledLoading {
    public static final String TAG = CanceledLoading.class.getSimpleName();

    /** 唯一のインスタンス. */
    private static CanceledLoading instance;

    /** インスタンス取得用オブジェクト. */
    private static final Object syncInstance = new Object();

    /**
     * 唯一のインスタンスを取得する
     *
     * @return 監視
     */
    public static CanceledLoading getInstance() {
        synchronized (syncInstance) {
            if (instance == null) {
                instance = new CanceledLoading();
            }
            return instance;
        }
    }

    /**
     * HashMap
     *
     * key：識別子（0より大きい値のみ保持）
     * value：キャンセル状態
     */
    private HashMap<Long, Boolean> map = new HashMap<Long, Boolean>();

    /**
     * コンストラクタ
     */
    private CanceledLoading() {
    }

    public void put(Long key, Boolean val) {
        // Only positive keys are stored; zero or negative keys are silently dropped, and a null
        // key throws NullPointerException when unboxed for the comparison.
        if (0 < key) {
            this.map.put(key, val);
        }
    }

    public Boolean get(Long key) {
        // Returns null for any key never stored, including every non-positive key passed to put.
        return map.get(key);
    }

    public void remove(Long key) {
        this.map.remove(key);
    }

    public void clear() {
        this.map.clear();
    }
}
