/*
 * Wraps android.util.LruCache, storing each value with its put time in a two-element array so that
 * get can apply maxAge. Capacity is the sum of sizeOf per value, which is 1 by default, so the
 * no-arg constructor holds 64 entries.
 */
package calvizo.core.cache;

import android.util.LruCache;

/**
 * メモリ上のLRUキャッシュ。容量は sizeOf の合計で数える(既定は件数)
 */
public class MemoryCache<T> extends Cache<T> {

	private final LruCache<String, Object[]> mCache;

	public MemoryCache() {
		this(64);
	}

	public MemoryCache(final int maxSize) {
		mCache = new LruCache<String, Object[]>(maxSize) {
			@SuppressWarnings("unchecked")
			@Override
			protected int sizeOf(final String key, final Object[] value) {
				// Delegates to the outer sizeOf so that subclasses measure the stored value rather
				// than the array wrapper.
				return MemoryCache.this.sizeOf((T) value[0]);
			}
		};
	}

	protected int sizeOf(final T value) {
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(final String key, final long maxAge) {
		final Object[] entry = mCache.get(key);
		// Expired entries are returned as null but stay in the LRU until they are evicted or
		// overwritten.
		if (entry == null || isExpired((Long) entry[1], maxAge)) {
			return null;
		}
		return (T) entry[0];
	}

	@Override
	public void put(final String key, final T value) {
		mCache.put(key, new Object[] {value, System.currentTimeMillis()});
	}
}
