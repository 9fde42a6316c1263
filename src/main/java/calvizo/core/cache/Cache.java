/*
 * Defines the keyed get and put contract that the memory, file and two-level image caches share,
 * plus the age test they all use for expiry.
 */
package calvizo.core.cache;

/**
 * キー毎に値と保存時刻を持つキャッシュ
 */
public abstract class Cache<T> {

	/**
	 * @param maxAge 保存からの最大経過ミリ秒。0以下なら期限なし
	 * @return 無いか期限切れの場合 null
	 */
	public abstract T get(String key, long maxAge);

	public abstract void put(String key, T value);

	protected static boolean isExpired(final long savedAt, final long maxAge) {
		return maxAge > 0 && System.currentTimeMillis() - savedAt > maxAge;
	}
}
